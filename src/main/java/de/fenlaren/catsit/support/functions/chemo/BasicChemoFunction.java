package de.fenlaren.catsit.support.functions.chemo;

import de.fenlaren.catsit.support.functions.Function;

/**
 * Holds the parameters that every chemo function shares. Subclasses build f and getMinimum from
 * them.
 */
public abstract class BasicChemoFunction implements Function {
        
	private double drugDecayRate;
	private double drugSensitivity;
	private double cyclingCellsFraction;
	private long chemoStartSize;
	private double delay;
	
	/**
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 * @param cyclingCellsFraction - vom Alter des Tumors abhaengig
	 * @param delay - zeitliche Verschiebung des Medikamentenabfalls
	 */
	public BasicChemoFunction(long chemoStartSize, double cyclingCellsFraction, double drugDecayRate, double drugSensitivity, double delay){
		this.drugDecayRate = drugDecayRate;
		this.drugSensitivity = drugSensitivity;
		this.cyclingCellsFraction = cyclingCellsFraction;
		this.chemoStartSize = chemoStartSize;
		this.delay = delay;
	}

	protected double getDrugDecayRate() {
		return drugDecayRate;
	}

	protected double getDrugSensitivity() {
		return drugSensitivity;
	}

	protected long getChemoStartSize() {
		return chemoStartSize;
	}

	protected double getCyclingCellsFraction() {
		return cyclingCellsFraction;
	}

	public double getDelay() {
		return delay;
	}

	/**
	 * Delay is part of hashCode and equals, so changing it changes the hash of an object already
	 * stored in a hash-based collection.
	 */
	public void setDelay(double delay) {
		this.delay = delay;
	}
	
	/**
	 * @return Zeitpunkt an dem das Minimum passiert, oder null wenn es keines gibt
	 */
	public abstract Double getMinimum();
	
	/**
	 * @return den Zeitpunkt ln(c * s * N0) / lambda - delay
	 */
	public double getTimeOfDrugDecay(){
		// Example: c = 0.5, s = 2, N0 = 100, lambda = 0.5 and delay 0 give ln(100) / 0.5 ≈ 9.21. A
		// product c * s * N0 of zero or less gives -Infinity or NaN, and lambda = 0 divides by
		// zero.
		return Math.log( (getCyclingCellsFraction() * getDrugSensitivity() * getChemoStartSize())) / getDrugDecayRate() - getDelay();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 5;
		long temp;
		temp = Double.doubleToLongBits(drugDecayRate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(drugSensitivity);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(chemoStartSize);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(cyclingCellsFraction);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(delay);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class match keeps subclasses with identical shared parameters unequal. It also
		// lets subclass equals cast after calling super.equals.
		if (getClass() != obj.getClass())
			return false;
		BasicChemoFunction other = (BasicChemoFunction) obj;
		return (drugDecayRate == other.drugDecayRate
				&& drugSensitivity == other.drugSensitivity
				&& cyclingCellsFraction == other.cyclingCellsFraction
				&& chemoStartSize == other.chemoStartSize && delay == other.delay);
	}
}
