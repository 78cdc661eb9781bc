package de.fenlaren.catsit.base.treatments;

import de.fenlaren.catsit.support.functions.ConstantFunction;
import de.fenlaren.catsit.support.functions.ExponentialFunction;
import de.fenlaren.catsit.support.functions.Function;
import de.fenlaren.catsit.support.functions.GompertzFunction;
import de.fenlaren.catsit.support.functions.LinearFunction;
import de.fenlaren.catsit.support.functions.LogFunction;
import de.fenlaren.catsit.support.functions.PowerFunction;
import de.fenlaren.catsit.support.functions.chemo.BasicChemoFunction;
import de.fenlaren.catsit.support.functions.chemo.ConstantChemoFunction;
import de.fenlaren.catsit.support.functions.chemo.ExponentialChemoFunction;
import de.fenlaren.catsit.support.functions.chemo.GompertzChemoFunction;
import de.fenlaren.catsit.support.functions.chemo.LinearChemoFunction;

/**
 * A ChemoTreatment needs the fraction of cycling cells, the drug decay rate and a measure of the drug's sensitivity.
 *
 */
public class ChemoTreatment extends Treatment {

	private double cyclingCellFraction;
	private double drugSensitivity; // gamma in the Byrne model
	private double drugDecayRate; // lambda in the Byrne model

	/**
	 * Creates a new ChemoTreatment from the given parameters.
	 *
	 * @param cyclingCellFraction fraction of cycling cells
	 * @param drugSensitivity parameters for killrate, in the Byrne model gamma
	 * @param drugDecayRate parameter for the lambda-exp-drug model, in the Byrne model lambda
	 */
	public ChemoTreatment(double cyclingCellFraction, double drugSensitivity, double drugDecayRate) {
		// Rates are given per day and stored per minute, matching the minute times in
		// TreatmentList. For example, 1.44 per day becomes 0.001 per minute.
		this.cyclingCellFraction = cyclingCellFraction;
		// divide lambda and gamma by 60 (minutes) and 24 (hours)
		this.drugDecayRate = drugDecayRate / 60 / 24;
		this.drugSensitivity = drugSensitivity / 60 / 24;
	}

	/**
	 * Returns the per-minute rate, not the per-day value passed to the constructor.
	 */
	public double getDrugDecayRate() {
		return drugDecayRate;
	}

	/**
	 * Returns the {@link BasicChemoFunction} for the given growthModelFunction f and the specific cell number.
	 * <p>
	 * If not null, the returned {@link BasicChemoFunction} solves the dgl T'(t) = f(T(t)) - u(t) with T(0) = cellNumber
	 *
	 * @param growthModelFunction the used growth function
	 * @param cellNumber the current cell number
	 * @return the function that models the growth of a tumor
	 */
	public BasicChemoFunction getChemoFunction(Function growthModelFunction, long cellNumber) {
		// Each supported growth model maps to its chemo counterpart. Only the parameters that
		// counterpart needs are read, such as A and B for Gompertz, M for linear and B for
		// exponential.
		if (growthModelFunction instanceof GompertzFunction) {
			GompertzFunction growth = (GompertzFunction)growthModelFunction;
			return new GompertzChemoFunction(growth.getA(), growth.getB(), cellNumber, cyclingCellFraction, drugDecayRate, drugSensitivity);
		} else if (growthModelFunction instanceof ConstantFunction) {
			ConstantFunction growth = (ConstantFunction)growthModelFunction;
			// A constant growth of zero yields no chemo function. Callers must handle null here
			// and for every model not matched below.
			if (growth.getReturnValue() == 0) {
				return null;
			} else {
				return new ConstantChemoFunction(cellNumber, cyclingCellFraction, drugDecayRate, drugSensitivity);
			}
		} else if (growthModelFunction instanceof LinearFunction) {
			LinearFunction growth = (LinearFunction) growthModelFunction;
			return new LinearChemoFunction(growth.getM(), cellNumber, cyclingCellFraction, drugDecayRate, drugSensitivity);
		} else if (growthModelFunction instanceof ExponentialFunction) {
			ExponentialFunction growth = (ExponentialFunction)growthModelFunction;
			return new ExponentialChemoFunction(growth.getB(), cellNumber, cyclingCellFraction, drugDecayRate, drugSensitivity);
		} else if (growthModelFunction instanceof LogFunction || growthModelFunction instanceof PowerFunction) {
			return null; // TODO BasicChemoFunction not implemented for LogFunction or PowerFunction
		}
		// Any other growth model type also yields null rather than an exception.
		return null;
	}

	@Override
	public String toString() {
		return "ChemoTreatment [cyclingCellFraction=" + cyclingCellFraction + ", drugSensitivity=" + drugSensitivity
				+ ", drugDecayRate=" + drugDecayRate + "]";
	}

	/**
	 * Hashes exactly the three fields compared in equals, so equal treatments always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(cyclingCellFraction);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(drugDecayRate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(drugSensitivity);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChemoTreatment other = (ChemoTreatment) obj;
		// Comparing bit patterns makes NaN equal to NaN, and makes 0.0 and -0.0 differ. hashCode
		// follows the same rule.
		if (Double.doubleToLongBits(cyclingCellFraction) != Double.doubleToLongBits(other.cyclingCellFraction))
			return false;
		if (Double.doubleToLongBits(drugDecayRate) != Double.doubleToLongBits(other.drugDecayRate))
			return false;
		if (Double.doubleToLongBits(drugSensitivity) != Double.doubleToLongBits(other.drugSensitivity))
			return false;
		return true;
	}



}
