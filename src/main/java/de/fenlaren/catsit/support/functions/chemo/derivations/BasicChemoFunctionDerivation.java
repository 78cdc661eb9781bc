package de.fenlaren.catsit.support.functions.chemo.derivations;

import de.fenlaren.catsit.support.functions.BasicFunction;

/**
 * This abstract class collects and stores variables that are needed by concrete
 * chemotherapy function derivation classes.
 */
public abstract class BasicChemoFunctionDerivation implements BasicFunction {

	private double drugDecayRate;
	private double drugSensitivity;
	private double cyclingCellsFraction;
	private long chemoStartSize;
	private double delay;

	public BasicChemoFunctionDerivation(double cyclingCellsFraction,
			double drugDecayRate, double drugSensitivity, long chemoStartSize,
			double delay) {
		this.cyclingCellsFraction = cyclingCellsFraction;
		this.drugDecayRate = drugDecayRate;
		this.drugSensitivity = drugSensitivity;
		this.chemoStartSize = chemoStartSize;
		this.delay = delay;
	}

	/**
	 * Tries to find the next root of the given function by using the Newton's
	 * method. If there is no plausible root found, null will be returned.
	 * 
	 * @param derivation
	 *            the derivation of the function we are searching the root for
	 *            (Important, if we want to manage without implementing second
	 *            (or third?) derivations!)
	 * @param start
	 *            a given start point for the newton procedure
	 * @return the root as double value or null if there is none
	 */
	public Double findRoot(BasicFunction derivation, double start) {
		// Newton iteration x(k+1) = x(k) - f(x(k)) / f'(x(k)). The value comes from this object's
		// own f and the slope from the given derivation. It stops once two successive estimates
		// differ by at most 1e-10.
		long counter = 0;
		double oldValue = start;
		double newValue = start;
		do {
			// After 1001 steps without meeting the tolerance, null is returned. That is counter
			// values 0 to 1000.
			if(counter > 1000) {
				// there is no root, here
				return null;
			}
			oldValue = newValue;
			newValue = oldValue - f(oldValue) / derivation.f(oldValue);
			counter++;
		} while (Math.abs(newValue - oldValue) > 1e-10);
		return newValue;
	}
	
	protected double getCyclingCellsFraction() {
		return cyclingCellsFraction;
	}

	protected double getDrugDecayRate() {
		return drugDecayRate;
	}

	protected double getDrugSensitivity() {
		return drugSensitivity;
	}

	/**
	 * The stored long is widened to double here, so subclasses use it directly in floating-point
	 * formulas.
	 */
	protected double getChemoStartSize() {
		return chemoStartSize;
	}

	protected double getDelay() {
		return delay;
	}

}
