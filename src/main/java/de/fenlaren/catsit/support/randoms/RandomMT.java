package de.fenlaren.catsit.support.randoms;

import java.util.Random;

/**
 * Random number generator based on the Mersenne Twister algorithm.
 */

public final class RandomMT extends RandomG { 

    /**
     * These are the MT19937 parameters: 624 state words, middle offset 397 and twist constant
     * 0x9908b0df.
     */
    private static final int MT_N = 624;
    private static final int MT_M = 397;
    private static final int MT_HIGH = 0x80000000;
    private static final int MT_LOW = 0x7fffffff;
    private static final int MT_MAGIC = 0x9908b0df;
    private static final double MT_INT_MAX = 2147483647.0;

  private int[] mt_buffer;
    private int mt_index;
    
    public RandomMT() { 
	mt_buffer = new int [MT_N];
	
	// All 624 words come from a java.util.Random created without a seed. The state therefore
	// cannot be reproduced.
	Random r = new Random();
	
	for (int i = 0; i < MT_N; i++) {
	    mt_buffer[i] = r.nextInt();
	}
	
	// Index MT_N makes the first call twist the seed words before any is returned.
	mt_index = MT_N;
    }
    
    public  int random() {
	int first;
	
	// The whole block is regenerated once all 624 words have been consumed.
	if (mt_index == MT_N) {
	    mt_index = 0;
	    
	    // trivially data-dependent, so can't be param of
	    // improved for loop

	    // first mt_n-mt_m elements
	    int k = 0;
	    
	    while (k < MT_N - MT_M) {
		// first joins the top bit of word k with the low 31 bits of word k+1.
		first = (mt_buffer[k] & MT_HIGH) |
                        (mt_buffer[k + 1] & MT_LOW);
		mt_buffer[k] = (mt_buffer[k + MT_M] ^ (first >>> 1)) ^ 
                    ((first & 0x1)==0 ? 0 : MT_MAGIC);
		k++;
	    }
	    
	    // remaining mt_m-1 elements
	    while (k < MT_N - 1) {       
		first = (mt_buffer[k] & MT_HIGH) |
                        (mt_buffer[k + 1] & MT_LOW);
		// Here k + (MT_M - MT_N) wraps to the start of the buffer; for k = 227 it reads word 0.
		mt_buffer[k] = (mt_buffer[k + (MT_M - MT_N)] ^ (first >>> 1)) ^ 
                    ((first&0x1)==0 ? 0 : MT_MAGIC);
		k++;
                 }
	    
	    // last n'th element
	    first = (mt_buffer[MT_N - 1] & MT_HIGH) | (mt_buffer[0] & MT_LOW);
	    // The last word pairs with word 0 and mixes in word 396.
	    mt_buffer[MT_N - 1] = (mt_buffer[MT_M - 1] ^ (first >>> 1)) ^
		((first & 0x1)==0 ? 0 : MT_MAGIC);
	}
	
	// Each word is tempered on its way out; the buffer keeps it as stored.
	int y = mt_buffer[mt_index++];
	y ^= y >>> 11;
	y ^= (y << 7) & 0x9d2c5680;
	y ^= (y << 15) & 0xefc60000;
	return y ^ (y >>> 18);
    }
    
    /**
     * Return next random number as double.
     */
    @Override
    public double getDouble() {
	
	int new_rand;
	double new_rand_d;
	
	new_rand = random();
	
	// The signed int is mapped linearly: 0 gives 0.5, Integer.MAX_VALUE gives 1.0, and
	// -Integer.MAX_VALUE gives 0.0.
	new_rand_d = (new_rand / MT_INT_MAX);
	new_rand_d = (new_rand_d + 1) /2;
	
	return new_rand_d;
    }
    
    /**
     * Returns true iff <var>obj</var> has the same class
     * as <code>this</code>, the same buffer position and
     * the same buffer length.
     *
     * @return true if the objects are considered equal
     */
    @Override
    public  boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	
	if (this == obj) {
	    return true;
	}
	
	if (getClass() != obj.getClass()) {
	    return false;
	}
	
	RandomMT rand = (RandomMT) obj;
	
	// Every buffer has length MT_N, so equality reduces to equal indices, whatever the buffer
	// contents.
	return
	    ( (mt_index == rand.mt_index)
	      &&
	      (mt_buffer.length == rand.mt_buffer.length) );
    }
}
