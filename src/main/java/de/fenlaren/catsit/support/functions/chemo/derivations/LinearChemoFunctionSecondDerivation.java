/*
 * Evaluates a further closed-form expression in time t from m and the inherited chemotherapy
 * parameters, again using numal's exponential integral ei.
 */
package de.fenlaren.catsit.support.functions.chemo.derivations;

import numal.Special_functions;

public class LinearChemoFunctionSecondDerivation extends
		BasicChemoFunctionDerivation {

	private double m;

	public LinearChemoFunctionSecondDerivation(double m,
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

		double z = c * s * Math.exp(-1 * d * l) / d;
		double o = d * (t + l);
		double p = c * s * Math.exp(-1 * o) / d;

		// Both ei terms of part1 share q, so it is computed once.
		double q = m * Math.exp(p * (1 + (Math.exp(t * d)))) * (c * s + d * Math.exp(o));
		
		// At t = 0, p equals z, so part1 is zero and only part2's first bracket remains.
		double part1 = q * Special_functions.ei(-1 * z) - q * Special_functions.ei(-1 * p);
		
		double part2 = d * (n * c * s * Math.exp(p) + d * n * Math.exp(p + o) - m * Math.exp(z + o)) + part1;
		
		return c * s * Math.exp(-1 * z - 2 * o) * part2 / d;
	}

}
