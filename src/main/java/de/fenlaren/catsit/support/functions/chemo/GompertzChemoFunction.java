package de.fenlaren.catsit.support.functions.chemo;

import de.fenlaren.catsit.support.functions.BasicFunction;
import de.fenlaren.catsit.support.functions.chemo.derivations.BasicChemoFunctionDerivation;
import de.fenlaren.catsit.support.functions.chemo.derivations.GompertzChemoFunctionFirstDerivation;
import de.fenlaren.catsit.support.functions.chemo.derivations.GompertzChemoFunctionSecondDerivation;

/**
 * f(0) = b * (b / N0)^-1 = N0. For a > 0 the growth factor tends to b as t grows.
 */
public class GompertzChemoFunction  extends BasicChemoFunction {

	
	private double a;
	private double b;

	/**
	 * @param cyclingCellsFraction - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 */
	public GompertzChemoFunction (
			double a, double b, long chemoStartSize, double cyclingCellsFraction, double drugDecayRate, double drugSensitivity) {
		this(a, b, chemoStartSize, cyclingCellsFraction, drugDecayRate, drugSensitivity, 0);
	}
	
	/**
	 * @param cyclingCellsFraction - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 */
	public GompertzChemoFunction (
			double a, double b, long chemoStartSize, double cyclingCellsFraction, double drugDecayRate, double drugSensitivity,
			double delay) {
		super( chemoStartSize, cyclingCellsFraction, drugDecayRate, drugSensitivity, delay);
		this.a = a;
		this.b = b;
	}
	
	public double f( double x) {
		double t = x;

		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();
		
		// a must differ from the drug decay rate, because a - d is a divisor here and in
		// f_FirstDerivation.
		double z = -1 * c * s * Math.exp(-1 * a * t - l * d) * (Math.exp( t * (a - d)) - 1);
		return  b * Math.pow( b / n, -1 * Math.exp( -1 * a * t)) * Math.exp( z / (a - d));
	}

	public double f_FirstDerivation( double x) {
		/* Analytisch abgeleitete Form von f
		 * (Vgl. auch in ExponentialChemoFunction.java)
		 */
		double t = x;

		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();
		
		// o, p and q stand for a - d, b / N0 and delay * decay rate. part1 is the exponent z / (a
		// - d) of f plus -a t - q.
		double o = a - d;
		double p = b / n;
		double q = l * d;
		
		double part1 = -1 * a * t - q - 
				c * s * Math.exp(-1 * a * t - q) * (Math.exp( t * o ) - 1) / o;
		// Math.log(p) needs b / N0 > 0, otherwise the derivative is NaN.
		double part2 = c * s * (-1 * a + d * Math.exp( t * o )) + a * o * Math.exp( q) * Math.log( p);
		
		return b / o * Math.exp(part1) * Math.pow( p, -1 * Math.exp( -1 * a * t)) * part2;
	}

	public double getA() {
		return a;
	}
	
	public double getB() {
		return b;
	}

	@Override
	public Double getMinimum() {
		// The derivation classes take cyclingCellsFraction, drugDecayRate, drugSensitivity,
		// chemoStartSize and delay in that order, which differs from this class's constructor.
		BasicChemoFunctionDerivation firstD = new GompertzChemoFunctionFirstDerivation( a, b, getCyclingCellsFraction(), getDrugDecayRate(), getDrugSensitivity(), getChemoStartSize(), getDelay());
		BasicFunction secondD = new GompertzChemoFunctionSecondDerivation( a, b, getCyclingCellsFraction(), getDrugDecayRate(), getDrugSensitivity(), getChemoStartSize(), getDelay());
		
		Double minimum = firstD.findRoot( secondD, 0);
		// No root found, or a negative result that lies before chemotherapy starts, is reported as
		// no minimum.
		if (minimum == null || minimum < 0){
			return null;
		}
		return minimum;
	}
	
	@Override
	public String toString() {
		@SuppressWarnings("boxing")
		String s = "GompertzCycleNonSpecificChemoFunction [a=" + a + ", b=" + b
				+ ", cyclingCellsFraktion=" + getCyclingCellsFraction()
				+ ", drugDecayRate=" + getDrugDecayRate()
				+ ", drugSensitivity=" + getDrugSensitivity() + ", chemoStartSize="
				+ getChemoStartSize() + "]";
		return s;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(a);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(b);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		GompertzChemoFunction other = (GompertzChemoFunction) obj;
		// a and b extend the base fields checked by super.equals, matching the fields added in
		// hashCode.
		return (a == other.a && b == other.b);
	}
}
