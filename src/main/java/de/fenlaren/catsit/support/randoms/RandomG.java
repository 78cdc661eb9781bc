package de.fenlaren.catsit.support.randoms;

/**
 * JAVA class RandomG superclass of all random number generator classes.
 * RandomG provides methods to return uniformly or normally distributed
 * random numbers.
 * 
 */

public abstract class RandomG {
  
private static RandomG instance;
    
    /**
     * The shared generator is a RandomMT. It is created on the first call and the same one is
     * returned afterwards.
     */
    public static RandomG getInstance() {
      if (instance == null){
	instance = new RandomMT();	
      }
	return instance;
    }

/**
 * Return next uniformly distributed randomnumber
 */
public abstract double getDouble();

    /**
     * Return next normal distributed random number
     * After Box & Muller & Marsaglia.
     *
     * @return double - return  next normal distributed random number.
     */
public double getNormal() {

    double new_rand1;
    double new_rand2;
    double v1;
    double v2;
    double s;
    double a;
    double n;

    do {
	
        // Both uniforms are drawn while holding this generator's monitor.
        synchronized (this) {
            new_rand1 = getDouble();
            new_rand2 = getDouble();
        }
        v1 = 2.0 * new_rand1 - 1.0;
        v2 = 2.0 * new_rand2 - 1.0;
        s = v1*v1+v2*v2;
        
    } while (s == 0.0 || s > 1.0);
    
    // Polar method: a = sqrt(-2 ln s / s). Only v1*a is returned, and the second normal v2*a is
    // dropped.
    a = Math.sqrt(-2.0*Math.log(s)/s);
    n = v1 * a;

    return n;
}

    /**
     * Returns true if <var>obj</var> has the same class as
     * <code>this</code> and the shared instance equals itself.
     *
     * @return true if the objects are considered equal
     */
    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
	return false;
      }

      if (this == obj) {
	return true;
      }
      if (getClass() != obj.getClass()) {
	return false;
      }

      // Neither object's state affects the result. Only the shared instance is compared.
      return instance == null ? getInstance() == null
	  : instance.equals(RandomG.getInstance());
    }
    
    
}
