/*
 * Evaluates a closed-form expression in time t from m and the inherited chemotherapy parameters,
 * using numal's exponential integral ei.
 */
package de.fenlaren.catsit.support.functions.chemo.derivations;

import numal.Special_functions;

public class LinearChemoFunctionFirstDerivation extends
		BasicChemoFunctionDerivation {

	private double m;

	public LinearChemoFunctionFirstDerivation(double m,
			double cyclingCellsFraction, double drugDecayRate,
			double drugSensitivity, long chemoStartSize, double delay) {
		super(cyclingCellsFraction, drugDecayRate, drugSensitivity,
				chemoStartSize, delay);
		this.m = m;
	}

	public double f(double x) {
		double t = x;

		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();

		// A decay rate of zero divides by zero in both z and p.
		double z = c * s * Math.exp(-1 * d * l) / d;
		// At t = 0, p equals z, so the ei terms cancel and f returns m - c*s*n*exp(-d*l).
		double p = c * s * Math.exp(-1 * d * (t + l)) / d;

		return Math.exp(z * (Math.exp(-1 * t * d) - 1))
				* (m * Math.exp(p * (Math.exp(t * d) - 1)) - p
						* (d * n + m
								* Math.exp(z)
								* (Special_functions.ei(-1 * z) - Special_functions
										.ei(-1 * p))));
	}
}
