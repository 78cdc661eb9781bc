/*
 * Models radiation with one fixed dose: computeNumberOfSurvivingCells feeds that dose into a
 * SurvivalRate built from the inherited alpha and beta, then scales the cell count by the result.
 * equals and hashCode extend the superclass versions with the dose.
 */
package de.fenlaren.catsit.base.treatments;

import de.fenlaren.catsit.support.SpecialMath;
import de.fenlaren.catsit.support.functions.SurvivalRate;

public class ExternalBeamTreatment extends RadiationTreatment {
	private double dose;
	
	/**
	 * Constructs a new external beam treatment with the given parameters
	 * @param alpha
	 * @param beta
	 * @param dose the radiation dose
	 */
	public ExternalBeamTreatment(double alpha, double beta, double dose) {
		super(alpha, beta);
		this.dose = dose;
	}
	
	@Override
	public long computeNumberOfSurvivingCells(long numberOfCellsBeforeTreatment) {
		// The dose does not depend on the cell count, so every tumor gets the same surviving
		// fraction.
		double survivalRate = new SurvivalRate(getAlpha(), getBeta()).f(dose);
		return SpecialMath.round(numberOfCellsBeforeTreatment * survivalRate);
	}

	@Override
	public String toString() {
		return "ExternalBeamTreatment [" + super.toString() + ", dose=" + dose + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(dose);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		ExternalBeamTreatment other = (ExternalBeamTreatment) obj;
		// Comparing bit patterns makes two NaN doses equal, matching hashCode.
		if (Double.doubleToLongBits(dose) != Double.doubleToLongBits(other.dose))
			return false;
		return true;
	}

}
