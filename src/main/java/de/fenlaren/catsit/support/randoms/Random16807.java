package de.fenlaren.catsit.support.randoms;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Random number generator returns long integers or doubles distributed
 * uniformly in the range (0.0, 1.0).
 * <P>
 * This generator implements the 16807 algorithm with the multiplicative
 * linear congruential method.
 *
 */

public class Random16807 extends RandomG {
 
  private static final Logger logger = Logger.getLogger("metastase.support");

  
    private static final long LONG_MAX=2147483647;  /* 2^31-1 */

    // RANMAX / 16807
    private static final long QUOTIENT=127773;

    // RANMAX % 16807
    private static final long REMAINDER_LI=2836;


    // current state
    private long val;

    public Random16807() {
        // The seed is the current time in milliseconds.
        long initSeed=(new Date()).getTime();
        try {
            setSeed(initSeed);
        } catch (RandomGException e) {
          logger.log(Level.SEVERE, "unexpected exception: " + e);
            throw new RuntimeException(e);
        }
       // The first 1000 outputs are discarded before use.
       for (int i=0; i<1000; i++) {
            getLong(); // warm-up
       }
    }
    /**
     * Create a random number generator with specified seed.
     *
     * @param initSeed long - the seed
     * @exception RandomGException if initSeed <= 0
     */
    public Random16807(long initSeed)
	throws RandomGException {

        // No outputs are discarded here, so equal seeds give equal sequences.
        setSeed(initSeed);

    }

    /**
     * Initialize the current state of the rand to a given seed.
     *
     * @param seed long - initial value.
     * @exception RandomGException if seed <= 0
     */
    void setSeed(long seed)
	throws RandomGException {

        if (seed <= 0)
            throw new RandomGException("seed must be >0");
        // A seed equal to LONG_MAX becomes 0 here and then 1 after forcing it odd. One that leaves
        // LONG_MAX - 1 would become the modulus, a fixed point, and wraps to 1 as well.
        seed %= LONG_MAX;
        val=((seed|1)%LONG_MAX)|1;  // seed must not be even
    }

    /**
     * Return next random number as long.
     */
    public synchronized long getLong() {

        // For val up to QUOTIENT the product is at most 16807 * 127773 = 2147480811, below the
        // modulus, so a plain multiply and mod is enough.
        if(val <= QUOTIENT) {
            val=(val*16807)%LONG_MAX;
        } 

        else {
            // Schrage's method uses LONG_MAX = 16807 * QUOTIENT + REMAINDER_LI = 2147480811 +
            // 2836. This gives 16807*val mod LONG_MAX without forming the full product.
            long high=val / QUOTIENT;
            long low=val % QUOTIENT;
            long test=16807*low - REMAINDER_LI*high;
            // A non-positive test is brought back into range by adding the modulus.
            if(test > 0)
                val=test;
            else
                val=test + LONG_MAX;
        }

        return val;
    }

    /**
     * Return next random number as double.
     */
    @Override
    public double getDouble() {

        long new_rand = getLong();
        return (new_rand / (double) LONG_MAX);

    }

    /**
     * Returns true if <var>obj</var> is a Random16807 in the same state.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && val == ((Random16807) obj).val;
    }
}
