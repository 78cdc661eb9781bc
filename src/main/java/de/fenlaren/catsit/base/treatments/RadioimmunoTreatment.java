package de.fenlaren.catsit.base.treatments;

import de.fenlaren.catsit.support.SpecialMath;
import de.fenlaren.catsit.support.functions.SurvivalRate;
import de.fenlaren.catsit.support.functions.dosimetry.MIRDMeanAbsorbedDose;

/**
 * Internal radiation where the activity is reduced by clearance and shared among all tumors in
 * proportion to their size. Decay uses an effective halflife.
 */
public class RadioimmunoTreatment extends InternalRadiationTreatment {
	private double biologicalHalflife;
	private double effectiveHalflife;
	private double clearanceFraction;
	private boolean excludeBloodStream;

	/**
	 * Constructs a new RadioimmunoTreatment object with the given parameters.
	 * @param alpha radiosensitivity measure
	 * @param beta radiosensitivity measure
	 * @param activity activity in Bq
	 * @param energy energy in Joule
	 * @param halflife halflife in days
	 * @param biologicalHalflife biological halflife in days, used to calculate the effective halflife
	 * @param clearanceFraction rate of clearance <0,1>
	 * @param excludeBloodStream true when the effective Activity ignores the bloodstream 
	 */
	public RadioimmunoTreatment(double alpha, double beta, double activity, double energy, double halflife, double biologicalHalflife,
			double clearanceFraction, boolean excludeBloodStream) {
		super(alpha, beta, activity, energy, halflife);
		this.biologicalHalflife = biologicalHalflife;
		// Effective halflife combines physical and biological decay as T·Tb/(T+Tb). For example, 6
		// and 3 days give 18/9 = 2 days.
		this.effectiveHalflife = getHalflife() * biologicalHalflife / (getHalflife() + biologicalHalflife);
		this.clearanceFraction = clearanceFraction;
		this.excludeBloodStream = excludeBloodStream;
	}

	/**
	 * Constructs a new RadioimmunoTreatment object without a biological halflife. The effective halflife is the
	 * given halflife.<br>
	 * <br>
	 * 
	 * @param alpha radiosensitivity measure
	 * @param beta radiosensitivity measure
	 * @param activity activity in Bq
	 * @param energy energy in Joule
	 * @param halflife halflife in days
	 * @param clearanceFraction rate of clearance <0,1>
	 * @param excludeBloodStream true when the effective Activity ignores the bloodstream
	 */
	public RadioimmunoTreatment(double alpha, double beta, double activity, double energy, double halflife, double clearanceFraction,
			boolean excludeBloodStream) {
		super(alpha, beta, activity, energy, halflife);
		// NaN marks that no biological halflife was given. Because equals compares bit patterns,
		// two such instances still compare equal.
		this.biologicalHalflife = Double.NaN;
		this.effectiveHalflife = getHalflife();
		this.clearanceFraction = clearanceFraction;
		this.excludeBloodStream = excludeBloodStream;
	}

	public double getClearanceFraction() {
		return clearanceFraction;
	}

	public boolean isExcludeBloodStream() {
		return excludeBloodStream;
	}

	/**
	 * totalTumorBurden must be nonzero and should include this tumor. Zero makes the share
	 * infinite or NaN.
	 */
	public long computeNumberOfSurvivingCells(long numberOfCellsBeforeTreatment, long totalTumorBurden) {
		// Only the unclearned fraction of activity reaches tumors. For example, a
		// clearanceFraction of 0.25 leaves 75% of the activity.
		double totalEffectiveActivity = (1 - clearanceFraction) * getActivity();
		// activity is distributed proportionally to the tumor's share of the total tumor burden
		double activityInTumor = totalEffectiveActivity * ((double) numberOfCellsBeforeTreatment / (double) totalTumorBurden);
		// 10^6 cells == 1 g
		// mass in kg
		double tissueMass = numberOfCellsBeforeTreatment * 10e-13;
		// Uses the effective halflife, not the physical one, so biological removal shortens the
		// exposure.
		MIRDMeanAbsorbedDose dose = new MIRDMeanAbsorbedDose(activityInTumor, getEnergy(), effectiveHalflife, tissueMass);
		double survivalRate = new SurvivalRate(getAlpha(), getBeta()).f(dose.getValue());
		return SpecialMath.round(numberOfCellsBeforeTreatment * survivalRate);
	}

	@Override
	public String toString() {
		return "RadioimmunoTreatment [" + super.toString() + ", biologicalHalflife=" + biologicalHalflife + ", effectiveHalflife=" 
				+ effectiveHalflife + ", clearanceFraction=" + clearanceFraction + ", excludeBloodStream=" + excludeBloodStream + "]";
	}

	@Override
	public int hashCode() {
		// effectiveHalflife is left out because it is derived from the hashed halflife fields.
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(biologicalHalflife);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(clearanceFraction);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (excludeBloodStream ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		RadioimmunoTreatment other = (RadioimmunoTreatment) obj;
		if (Double.doubleToLongBits(biologicalHalflife) != Double.doubleToLongBits(other.biologicalHalflife))
			return false;
		if (Double.doubleToLongBits(clearanceFraction) != Double.doubleToLongBits(other.clearanceFraction))
			return false;
		return excludeBloodStream == other.excludeBloodStream;
	}
}
