package de.fenlaren.catsit.base.eventactions;

import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.support.functions.Function;

/**
 * This class provides a class wrapping a function, a probability value and a distribution.
 */
public class GenerationInfo {
	
	/**
	 * determines how high the probability is that in the next time unit an event occur.
	 */
	private double probability;
	
	/**
	 * determines the mean time of the next event.
	 */
	private Function meanTimeToNextEvent;
	
	/**
	 * determines the time delta to the next event.
	 */
	private Distribution distribution;
	
	/**
	 * 
	 * Constructs the generation information used to compute the time period to the next
	 * event, based on the number of all cells at the moment.
	 * 
	 * @param probability probability of the event which will be created
	 * @param meanTimeToNextEvent Function used to compute the mean time to the next event
	 * @param distribution Distribution object used to compute the real time to the next event
	 */
	public GenerationInfo(double probability,Function meanTimeToNextEvent,Distribution distribution) {
		
		// Only a lower bound is enforced. The probability is stored and compared but not used by
		// computeTimeToThisEvent.
		if(probability <= 0) {
			throw new IllegalArgumentException("the value of 'probability' must "
				+ "not be smaller or equal than '0'.");
		}
		
		// Rejecting null here lets computeTimeToThisEvent, hashCode and equals dereference both
		// objects without checks.
		if(meanTimeToNextEvent == null || distribution == null) {
			throw new IllegalArgumentException("'meanTimeToNextEvent' and "+
			"'distribution' must not be 'null'.");
		}
		
		this.probability = probability;
		this.meanTimeToNextEvent = meanTimeToNextEvent;
		this.distribution = distribution;
	}
	
	
	/**
	 * returns the probability of the event which will be created
	 * @return probability of the event
	 */
	public double getProbability() {
		return probability;
	}

	/**
	 * returns the distribution to compute the real time to the next event.
	 * @return distribution which is used.
	 */
	public Distribution getDistribution() {
		return distribution;
	}

	/**
	 * returns the function used to compute the mean time to the next event.
	 * @return function used to compute the mean time to the next event.
	 */
	public Function getMeanTimeToNextEventFunction() {
		return meanTimeToNextEvent;
	}

	/**
	 * Returns the time to the next event computed by using first the mean time
	 * to an event and then use it to compute the
	 * time to the next event.
	 *  
	 * 
	 * @param amountOfCells number of cells which are needed
	 * @return the time to the next event given as a double without units
	 */
	public double computeTimeToThisEvent(long amountOfCells) {
	
		// The cell count gives a mean time, which is scaled by a fresh sample. With f(1000) = 120
		// and a draw of 0.8 the result is 96. Each call draws anew, so repeated calls with the
		// same count differ. The sign of the result depends on the distribution and function used.
		return meanTimeToNextEvent.f(amountOfCells) * distribution.getDouble();
		
	}


	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "GenerationInfo [probability=" + probability
				+ ", meanTimeToNextEvent=" + meanTimeToNextEvent
				+ ", distribution=" + distribution + "]";
	}


	/** Implements the hash-code as a mixture the probability and the two objects'
	 * hash-values. 
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 85;
		int result = 1;
		// Hashes the same three fields that equals compares, so equal instances share a hash code.
		result = prime * result + distribution.hashCode();
		result = prime * result + meanTimeToNextEvent.hashCode();
		long temp;
		temp = Double.doubleToLongBits(probability);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}


	/** Implements equality for this object, which basically depends on equality
	 * of the probability, the distribution and the meanTimeToNextEvent. 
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
		GenerationInfo other = (GenerationInfo) obj;
		// Equality of the two objects depends on their own equals. Distributions compare by
		// parameters, so separately built but equal ones match.
		return distribution.equals(other.distribution)
			&& meanTimeToNextEvent.equals(other.meanTimeToNextEvent)
			&& probability == other.probability;
	}
}
