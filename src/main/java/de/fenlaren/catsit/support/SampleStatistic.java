package de.fenlaren.catsit.support;

/**
 * This class implements a SampleStatistic. It counts values and
 * compute the mean of the values as well as the variance resp.
 * the standard deviation.
 */
public class SampleStatistic {

	private long n=0;
	private double x=0, x2=0;
	/**
	 * Both start at 0, so minValue stays 0 unless a negative value is added, and maxValue stays 0
	 * unless a positive one is.
	 */
	private double minValue=0, maxValue=0;
	
	public long getN() {
		return n;
	}

	/**
	 * Adds a value to the computation resp. count
	 * @param value The value which should be added
	 */
	public void add(double value) {
		n++;
		x+=value;
		x2+=value*value;
		if (minValue>value) minValue=value;
		if (maxValue<value) maxValue=value;
	}
	
	/**
	 * Returns the arithmetic mean
	 * @return The arithmetic mean
	 */
	public double mean() {
		if (n>0) return x/n;
		return 0;
	}
	
	/**
	 * Returns the sample variance
	 * @return The sample variance
	 */
	public double var() {
		// Uses running sums. For example, values 1,2,3 give x=6 and x2=14, so (14-36/3)/2 = 1.
		// Fewer than two values give 0.
		if (n>1) return (x2-x*x/n) / (n-1);
		return 0;
	}

	/**
	 * Returns the standard deviation
	 * @return The standard deviation
	 */
	public double stdDev() {
		// Rounding in var() can leave a tiny negative value; this check keeps sqrt from returning
		// NaN.
		if (n<=0 || var()<=0) return 0;
		return Math.sqrt(var());
	}

	@Override
	public String toString() {
		return "SampleStatistic [n=" + n + ", x=" + x + ", x2=" + x2
				+ ", minValue=" + minValue + ", maxValue=" + maxValue + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(maxValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (n ^ (n >>> 32));
		temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(x2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SampleStatistic other = (SampleStatistic) obj;
		if (minValue != other.minValue)
			return false;
		if (maxValue != other.maxValue)
			return false;
		if (n != other.n)
			return false;
		if (x != other.x)
			return false;
		if (x2 != other.x2)
			return false;
		return true;
	}

}
