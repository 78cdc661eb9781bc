/*
 * Keeps the usual sample statistics, but only for values in the half-open range from lowerLimit up
 * to, not including, upperLimit, so entries with adjoining limits can split a range of values
 * without overlap. add throws on any value outside that range, while isInLimits lets a caller test
 * a value first; equals and hashCode add both limits to the inherited fields.
 */
package de.fenlaren.catsit.support;

/**
 * An entry in a histogram represents a range of values collected.
 */
public class HistogramEntry extends SampleStatistic {
	private double lowerLimit;
	private double upperLimit;
	
	public HistogramEntry(double lowerLimit, double upperLimit) {
		super();
		// Equal limits would leave an empty range, so they are refused along with reversed ones.
		if (upperLimit<=lowerLimit) {
			throw new IllegalArgumentException("The upper limit ("+upperLimit
				+") must not be smaller or equal than the lower limit ("
				+lowerLimit+")!");
		}
		this.lowerLimit=lowerLimit;
		this.upperLimit=upperLimit;
	}
	
	@Override
	public void add(double val) {
		if (val<lowerLimit) {
			throw new IllegalArgumentException("The value ("+val
					+") must not be smaller than the lower limit ("
					+lowerLimit+")!");
		}
		// The upper limit is excluded so that a value on a shared edge, such as 10 with entries
		// [1,10) and [10,100), fits only the higher entry.
		if (val>=upperLimit) {
			throw new IllegalArgumentException("The value ("+val
					+") must not be bigger or euqal than the upper limit ("
					+upperLimit+")!");
		}
		super.add(val);
	}
	
	public boolean isInLimits(double val) {
		if (val>=lowerLimit && val<upperLimit) {
			return true;
		}
		return false;
	}

	public double getLowerLimit() {
		return lowerLimit;
	}

	public double getUpperLimit() {
		return upperLimit;
	}

	@Override
	public String toString() {
		return "HistogramEntry ["+super.toString()+" lowerLimit=" + lowerLimit + ", upperLimit="
				+ upperLimit + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(lowerLimit);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(upperLimit);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// super.equals has already checked that obj has the same class, so this cast holds.
		HistogramEntry other = (HistogramEntry) obj;
		if (lowerLimit != other.lowerLimit)
			return false;
		if (upperLimit != other.upperLimit)
			return false;
		return true;
	}
	
	
	
}
