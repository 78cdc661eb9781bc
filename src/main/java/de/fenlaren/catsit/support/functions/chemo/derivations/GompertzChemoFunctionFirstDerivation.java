/*
 * Evaluates a closed-form expression in time t from the constants a and b and the chemotherapy
 * parameters read through the inherited getters; the inherited findRoot can run Newton steps on
 * it.
 */
package de.fenlaren.catsit.support.functions.chemo.derivations;

public class GompertzChemoFunctionFirstDerivation extends
		BasicChemoFunctionDerivation {

	private double a, b;

	public GompertzChemoFunctionFirstDerivation(double a, double b,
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

		// Both part1 and the result divide by o, so an a equal to the decay rate gives an infinite
		// or NaN value.
		double o = a - d;
		double p = b / n;
		double q = l * d;

		double part1 = -1 * a * t - q - c * s * Math.exp(-1 * a * t - q) * (Math.exp(t * o) - 1) / o;

		double part2 = c * s * (-1 * a + d * Math.exp(t * o)) + a * o
				* Math.exp(q) * Math.log(p);

		return b / o * Math.exp(part1) * Math.pow(p, -1 * Math.exp(-1 * a * t))
				* part2;

	}

}
