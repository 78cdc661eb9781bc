package de.fenlaren.catsit.base.distributions;

import de.fenlaren.catsit.support.randoms.RandomG;

/**
 * This class provides Methods to deliver a double with a gauss distribution
 * by using the RandomG class.
 *
 */

public class GaussianDistribution extends Distribution {
	
	/** the mean value of the Gauss-Distribution. */
	private double mean;
	/** the standard derivation of the Gauss-Distribution. */
	private double stddev;
	/** used for generating a pseudo-random number. */
	private RandomG rng;

	
	/** 
	 * Constructs a Gaussian-Distribution by using
	 * RandomG and a given mean and standard derivation.
	 * 
	 * As only positive final results are determined ({@link #getDouble()}),
	 * at least one of the parameters has to be non-zero.
	 * 
	 * @param m
	 *            mean value, has to be >0 if stddev = 0.
	 * @param s
	 *            standard derivation of the Gauss-Distribution, has to be equal to
	 *            or greater than 0
	 */
	public GaussianDistribution(double m, double s) {
		
		// A negative spread is rejected. A spread of 0 is allowed, which makes every draw equal to
		// the mean.
		if(s < 0) {
			throw new IllegalArgumentException("The standard derivation must not "
				+ "be smaller than '0'");
		}
		
		// With a stddev of 0 and a mean not above 0, every draw would be at or below 0 and the loop
		// in getDouble would never end.
		if(m <= 0 && s == 0) { 
			throw new IllegalArgumentException("At least one value (mean or "
				+ "stdev) must be bigger than '0'");
		}
		
		this.mean = m;
		this.stddev = s;
		this.rng = RandomG.getInstance();
	}
	
	
	/**
	 * Returns the mean value.
	 * 
	 * @return the mean value
	 */
	public double getMean() {
		return mean;
	}
	
	/**
	 * Returns the standard derivation.
	 * 
	 * @return the standard derivation
	 */
	public double getStddev() {
		return stddev;
	}
	
	/**
	 * Returns a double with a value of a gauss distribution.
	 * Positive results only!
	 * 
	 * @return returns a double which inteded to have a gauss-Distribution
	 */
	@Override
	public double getDouble() {

		double returnValue;
		// Draws at or below 0 are discarded and redrawn, so results follow a normal distribution
		// cut off at 0. Their average lies above mean, and the smaller mean is relative to stddev,
		// the more draws one call takes.
		do {
			
			// draw pseudo-random numbers until a positive one is found
			returnValue = mean + (stddev * rng.getNormal());
		}
		while(returnValue <= 0);
		
		return returnValue;
	}

	/**
	 *  @see Object#toString() */
	@Override
	public String toString() {
		return "GaussianDistribution [mean=" + mean + ", stddev=" + stddev + "]";
	}

	/** Implement a hash-code based on this object's mean- and standard deviation-values. 
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 25;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(mean);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(stddev);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/** Returns <code>true</code> if the <code>obj</code> has equal mean- and
	 * standard deviation-values to this.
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
		GaussianDistribution other = (GaussianDistribution) obj;
		// Exact comparison of the two parameters. Distributions built from the same arguments are
		// equal.
		return this.mean == other.mean && this.stddev == other.stddev;
	}    	
	
}
