package de.fenlaren.catsit.support.functions.dosimetry;

import de.fenlaren.catsit.support.functions.BasicFunction;

/**
 * This class may be used to calculate the mean absorbed dose.
 * The equation to calculate the MIRD with the Q is T1/ln2 = T1 / 0.693 ~= 1.45 * T1
 * to get T1 you have to multiply te life time with 1.45
 * if you got T1 you can get the k value with ln2/T1.
 *
 */
public class MIRDMeanAbsorbedDose implements BasicFunction {

	private double activity;
	private double tissueMass;
	
	/**
	 * The energy that is released per decay.
	 */
	private double energy;
	
	private double effectiveHalflife;
	
	/**
	 * The mean absorbed dose in {@code Gray}.
	 * @param activity in gigabecquerel (GBq)
	 * @param energy in mega electron volt (MeV)
	 * @param effectiveHalflife the effective halflife in hours
	 * @param tissueMass in kilogramm
	 */
	public MIRDMeanAbsorbedDose(double activity, double energy,
			double effectiveHalflife, double tissueMass) {
		// Zero and negative values are both rejected. The mass is a divisor in f.
		if (tissueMass <= 0.0)
			throw new IllegalArgumentException("The tissue mass must not be zero.");
		if (activity <= 0.0)
			throw new IllegalArgumentException("The activity must not be zero.");
		
		this.activity = activity;
		// 1 MeV = 1.602177E-13 J. The 1E9 and 3600 factors are applied once here, and f uses this
		// stored product unchanged.
		this.energy = energy * 1.602177E-13 * 1E9 * 3600; // MeV to Joule, scaled by 1E9 and 3600
		this.effectiveHalflife = effectiveHalflife;
		this.tissueMass = tissueMass;
		
	}

	/**
	 * x is ignored, so the result is the constant A / m * E * T / ln2. T / ln2 is the mean life; T
	 * = 3600 s gives about 5194 s.
	 */
	public double f(double x) {
		// TODO: calculate nested summed function instead of constant
		return activity / tissueMass * energy * (effectiveHalflife / Math.log(2));
	}

	/**
	 * f ignores its argument, so any x would give the same value.
	 */
	public double getValue() {
		return f(0.0);
	}
	
}
