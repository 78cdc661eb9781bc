/*
 * Evaluates a second closed-form expression in time t from a, b and the inherited chemotherapy
 * parameters, splitting it into four parts that the return line combines; like its sibling classes
 * it can drive the inherited findRoot.
 */
package de.fenlaren.catsit.support.functions.chemo.derivations;

public class GompertzChemoFunctionSecondDerivation extends
		BasicChemoFunctionDerivation {

	private double a, b;

	public GompertzChemoFunctionSecondDerivation(double a, double b,
			double cyclingCellsFraction, double drugDecayRate,
			double drugSensitivity, long chemoStartSize, double delay) {
		super(cyclingCellsFraction, drugDecayRate, drugSensitivity,
				chemoStartSize, delay);
		this.a = a;
		this.b = b;
	}

	public double f(double x) {
		double t = x;
		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();

		double o = a - d;
		double p = b / n;
		// Unlike a delay-only exponent, q here grows with t: decay 0.5, delay 2 and t 4 give q =
		// 0.5 * 6 = 3.
		double q = d * (t + l);
		double r = c * s;
		
		double part1 = a * a * a * Math.exp(a * t + 2 * t * d + l * d)
				+ d * d * (r + d * Math.exp(q)) * Math.exp(2 * a * t) - a * a
				* (-1 * r + d * Math.exp(a * t + l * d)) * Math.exp(2 * d * t) - a
				* d * (2 * r + d * Math.exp(a * t + l * d)) * Math.exp(t * (a + d));
		
		double part2 = a * a * Math.exp(a * t + 2 * q) - 2 * r * d
				* Math.exp(a * t + q) - a * (-2 * r + d * Math.exp(a * t + l * d))
				* Math.exp(d * (2 * t + l));

		double part3 = Math.exp(-2 * a * t - 2 * t * d - 2 * l * d - r * (Math.exp(t * o) - 1) * Math.exp(-1 * a * t - l * d) / o);

		// The logarithm of p is only defined for b/n above zero; otherwise Math.log yields NaN and
		// the whole result becomes NaN.
		double part4 = a * a * (o * o) * (Math.log(p) *Math.log(p)) * Math.exp(2 * q);
		
		return 1 / (o*o) * b * part3 * Math.pow(p, -1 * Math.exp(-1 * a * t)) *
				(r * part1 - a * o * part2 * Math.log(p) + part4);
	}

}
