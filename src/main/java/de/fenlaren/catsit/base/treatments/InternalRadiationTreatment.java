package de.fenlaren.catsit.base.treatments;

/**
 * Shared base for radiation delivered by a radioactive agent. The stored activity (Bq), energy (J)
 * and halflife (days) feed the dose calculation in subclasses.
 */
public abstract class InternalRadiationTreatment extends RadiationTreatment {
	private double activity;
	private double energy;
	private double halflife;

	/**
	 * Creates a new InternalRadiationTreatment from the given parameters.
	 *
	 * @param alpha How sensitive cells respond to single hits.
	 * @param beta How sensitive cells respond to double hits.
	 * @param activity activity of the radioactive agent.
	 * @param energy energy from the radioactive agent.
	 * @param halflife halflife time of the agent.
	 */
	public InternalRadiationTreatment(double alpha, double beta, double activity, double energy, double halflife) {
		super(alpha, beta);
		this.activity = activity;
		this.energy = energy;
		this.halflife = halflife;
	}

	/**
	 * Returns the Activity of the Radioactive Agent of this Treatment in Bq.
	 *
	 * @return the Activity in Bq
	 */
	public double getActivity() {
		return activity;
	}

	/**
	 * Returns the Energy of this Treatment in J.
	 *
	 * @return the Energy in J
	 */
	public double getEnergy() {
		return energy;
	}

	/**
	 * Returns the halflife of this Treatment in days.
	 *
	 * @return the halflife in days
	 */
	public double getHalflife() {
		return halflife;
	}

	@Override
	public String toString() {
		return super.toString() + ", activity=" + activity + ", energy=" + energy + ", halflife=" + halflife;
	}

	/**
	 * Covers the same three fields as equals, on top of the superclass hash, so the
	 * equals/hashCode contract holds whatever prime is used.
	 */
	@Override
	public int hashCode() {
		final int prime = 75;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(activity);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(energy);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(halflife);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		InternalRadiationTreatment other = (InternalRadiationTreatment) obj;
		// Bit-pattern comparison treats NaN values as equal, which subclasses rely on when a field
		// is set to NaN.
		if (Double.doubleToLongBits(activity) != Double.doubleToLongBits(other.activity))
			return false;
		if (Double.doubleToLongBits(energy) != Double.doubleToLongBits(other.energy))
			return false;
		if (Double.doubleToLongBits(halflife) != Double.doubleToLongBits(other.halflife))
			return false;
		return true;
	}



}
