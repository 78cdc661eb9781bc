package de.fenlaren.catsit.base.distributions;

import de.fenlaren.catsit.support.randoms.RandomG;

/**
 * This class provides Methods to deliver a double with a uniform distribution
 * by using the RandomG class.
 */
public class UniformDistribution extends Distribution {

	// the minimal value
	private double min;
	// the difference MAX - MIN
	private double interval;
	// used for generating a pseudo-random number
	private RandomG rng;

	/**
	 * Constructs a uniformly distributed random number by using RandomG and with
	 * given min and max value.
	 * 
	 * @param min the minimum value of the pseudo-randomly determined range
	 * @param max
	 *            the maximum value, has to be bigger than the mini-value
	 */
	public UniformDistribution(double min, double max) {

		// Equal bounds are rejected too, so the stored interval is always strictly positive.
		if(max <= min) {
			throw new IllegalArgumentException("The value of 'max' must not "
				+"be smaller or euqal than the value of 'min'.");
		}

		this.min = min;
		// Only the width is stored. getMax recomputes min + interval, which can differ from the
		// given max by floating-point rounding.
		this.interval = max - min;
		this.rng = RandomG.getInstance();
	}

	/**
	 * Returns the minimal value.
	 * 
	 * @return the minimal value.
	 */
	public double getMin() {
		return min;
	}

	/**
	 * Returns the maximum value.
	 * 
	 * @return the maximum value
	 */
	public double getMax() {
		return min + interval;
	}

	/**
	 * Returns a double with a value of the uniform Distribution
	 * 
	 * @return double with a value of the uniform Distribution
	 */
	@Override
	public double getDouble() {

		// Scales a pseudo-random fraction onto the range. For min 2, max 5 and a draw of 0.5, the
		// result is 2 + 0.5 * 3 = 3.5.
		return min + (rng.getDouble() * interval);
	}

	/** 
	 * @see Object#toString() */
	@Override
	public String toString() {
		// Shows the width, not the maximum. min 2 and max 5 print as "interval=3.0".
		return "UniformDistribution [min=" + min + ", interval=" + interval + "]";
	}

	/** Implements the hash-code for this object based on the intervall's
	 * hash-value and this object's minimum.
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(interval);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(min);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/** Implements the equality for uniform distributions based on equal
	 * intervals and minimum values. 
	 * @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		UniformDistribution other = (UniformDistribution) obj;
		// Comparing interval and min is equivalent to comparing both bounds.
		return interval == other.interval && min == other.min;
	}

	
}
