package de.fenlaren.catsit.base.treatments;

import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.support.SpecialMath;
import de.fenlaren.catsit.support.functions.SurvivalRate;
import de.fenlaren.catsit.support.functions.dosimetry.MIRDMeanAbsorbedDose;

/**
 * Internal radiation aimed at one host organ, applicable only above a minimum tumor volume.
 */
public class RadioembolizationTreatment extends InternalRadiationTreatment {
	private HostOrgan treatedOrgan;

	/**
	 * The minimum Volume of the tumor in cm³ for this treatment.
	 */
	private double minVolume;

	/**
	 * Constructs a new RadioembolizationTreatment object with the following parameters
	 * 
	 * @param alpha radiosensitivity measure
	 * @param beta radiosensitivity measure
	 * @param activity activity of the agent
	 * @param energy the energy
	 * @param halflife the halflife of the agent
	 * @param treatedOrgan the organ which is treated with this Treatment
	 * @param minVolume the minimum tumor volume in cm³ for this treatment
	 */
	public RadioembolizationTreatment(double alpha, double beta, double activity, double energy, double halflife, HostOrgan treatedOrgan,
			double minVolume) {
		super(alpha, beta, activity, energy, halflife);
		this.treatedOrgan = treatedOrgan;
		this.minVolume = minVolume;
	}

	/**
	 * Returns the treated organ in this Treatment
	 * @return a HostOrgan
	 */
	public HostOrgan getTreatedOrgan() {
		return treatedOrgan;
	}

	/**
	 * Returns the minimum Volume for this Treatment im cm^3.
	 * 
	 * @return the minimum volume in cm^3.
	 */
	public double getMinVolume() {
		return minVolume;
	}

	/**
	 * Returns the minimum size in cells for this Treatment.
	 * 
	 * @return the minimum size of cells
	 */
	public long getMinSize() {
		// Assumes 10^6 cells per cm³. For example, a minVolume of 2.5 cm³ gives 2,500,000 cells.
		return SpecialMath.round(minVolume * 1e6);
	}

	@Override
	public long computeNumberOfSurvivingCells(long numberOfCellsBeforeTreatment) {
		// 10^6 cells == 1 g, mass in kg
		double tissueMass = numberOfCellsBeforeTreatment * 10e-13;
		// Uses the full activity and the physical halflife of the agent, with no clearance or
		// share of other tumors. The dose therefore depends only on this tumor's mass.
		MIRDMeanAbsorbedDose dose = new MIRDMeanAbsorbedDose(getActivity(), getEnergy(), getHalflife(), tissueMass);
		double survivalRate = new SurvivalRate(getAlpha(), getBeta()).f(dose.getValue());
		// Rounds to a whole number of cells.
		return SpecialMath.round(numberOfCellsBeforeTreatment * survivalRate);
	}

	@Override
	public String toString() {
		return "RadioembolizationTreatment [" + super.toString() + ", treatedOrgan=" + treatedOrgan + ", minVolume=" + minVolume + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 21;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(minVolume);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// A null organ hashes to 0, matching equals, which treats two null organs as equal.
		result = prime * result + ((treatedOrgan == null) ? 0 : treatedOrgan.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		RadioembolizationTreatment other = (RadioembolizationTreatment) obj;
		if (Double.doubleToLongBits(minVolume) != Double.doubleToLongBits(other.minVolume))
			return false;
		if (treatedOrgan == null) {
			if (other.treatedOrgan != null)
				return false;
		} else if (!treatedOrgan.equals(other.treatedOrgan))
			return false;
		return true;
	}

}
