package de.fenlaren.catsit.support.functions.chemo;

import de.fenlaren.catsit.support.functions.BasicFunction;
import de.fenlaren.catsit.support.functions.chemo.derivations.BasicChemoFunctionDerivation;
import de.fenlaren.catsit.support.functions.chemo.derivations.LinearChemoFunctionFirstDerivation;
import de.fenlaren.catsit.support.functions.chemo.derivations.LinearChemoFunctionSecondDerivation;

import numal.Special_functions;

/**
 * Beschreibt die generelle Form der Chemo-Funktion
 * N(0) = N0
 * mit N0 = ChemoStartSize
 */
public class LinearChemoFunction  extends BasicChemoFunction {

	/**
	 * linearer Wachstumsfaktor
	 */
	private double m;

	/**
	 * Zwischengespeicherte erste Ableitung, damit sie nicht bei jedem Aufruf neu erzeugt werden muss
	 */
	private LinearChemoFunctionFirstDerivation firstDerivation;
	
	/**
	 * @param m - linearer Wachstumsfaktor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 * @param cyclingCellsFraktion - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 */
	public LinearChemoFunction(
			double m, long chemoStartSize, double cyclingCellsFraktion, double drugDecayRate, double drugSensitivity) {
		this(m, chemoStartSize, cyclingCellsFraktion, drugDecayRate, drugSensitivity, 0);
	}
	
	/**
	 * @param m - linearer Wachstumsfaktor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 * @param cyclingCellsFraktion - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 */
	public LinearChemoFunction(
			double m, long chemoStartSize, double cyclingCellsFraktion, double drugDecayRate, double drugSensitivity, double delay) {
		super( chemoStartSize, cyclingCellsFraktion, drugDecayRate, drugSensitivity, delay);
		this.m = m;
	}

	public double getM() {
		return m;
	}

	public double f( double x) {

		double t = x;

		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();
		
		// z = c s e^(-l d) / d is computed once and shared by both exponentials below.
		double z = c * s * Math.exp( -1 * l * d) / d; // vorab berechnet, um die Rechnung zu vereinfachen
		// v runs from 1 at t = 0 toward 0. At t = 0 both ei terms cancel and exp(z (v - 1)) = 1,
		// so f(0) = n d / d = N0.
		double v = Math.exp(-1 * t * d);

		// Special_functions.ei is the exponential integral, and the m term carries the linear
		// growth. d = 0 divides by zero.
		return ( 1 / d) * Math.exp(z * (v - 1)) * (n * d + Math.exp(z) * m * ( Special_functions.ei(-1 * z) - Special_functions.ei(-1 * z * v)));
	}
	
	public double f_FirstDerivation( double x) {
		// The cached derivative is built on first use, with the parameter values current at that
		// moment, including delay.
		if ( firstDerivation == null) {
			firstDerivation = new LinearChemoFunctionFirstDerivation( m, getCyclingCellsFraction(), getDrugDecayRate(), getDrugSensitivity(), getChemoStartSize(), getDelay());
		}
		return firstDerivation.f( x);
	}
	
	@Override
	public Double getMinimum() {
		// Builds new derivation objects on each call instead of using the cache. The argument
		// order is cyclingCellsFraction, drugDecayRate, drugSensitivity, chemoStartSize, delay,
		// unlike this constructor.
		BasicChemoFunctionDerivation firstD = new LinearChemoFunctionFirstDerivation( m, getCyclingCellsFraction(), getDrugDecayRate(), getDrugSensitivity(), getChemoStartSize(), getDelay());
		BasicFunction secondD = new LinearChemoFunctionSecondDerivation( m, getCyclingCellsFraction(), getDrugDecayRate(), getDrugSensitivity(), getChemoStartSize(), getDelay());
		
		Double minimum = firstD.findRoot( secondD, 0);
		// Without a root, or with a negative one that lies before chemotherapy starts, null is
		// returned.
		if (minimum == null || minimum < 0){
			return null;
		}
		return minimum;
	}
	
	@Override
	public String toString() {
		// toString leaves out delay, so functions that differ only in delay print alike.
		@SuppressWarnings("boxing")
		String s = "LinearChemoFunction [m=" + m + ", cyclingCellsFraktion="
				+ getCyclingCellsFraction() + ", drugDecayRate=" + getDrugDecayRate()
				+ ", drugSensitivity=" + getDrugSensitivity() + ", chemoStartSize="
				+ getChemoStartSize() + "]";
		return s;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The cached firstDerivation is left out of hashCode and equals. Only m is added to the
		// base fields.
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(m);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		LinearChemoFunction other = (LinearChemoFunction) obj;
		return m == other.m;
	}
}
