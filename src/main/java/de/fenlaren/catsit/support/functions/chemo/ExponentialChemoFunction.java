package de.fenlaren.catsit.support.functions.chemo;

/**
 * Beschreibt die generelle Form der Chemo-Funktion
 * N(0) = N0
 */
public class ExponentialChemoFunction extends BasicChemoFunction {
	
	/**
	 * Rate of the e^(b t) growth term in f. It also sets where f turns around in getMinimum.
	 */
	private double b;

	/**
	 * @param cyclingCellsFraktion - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 */
	public ExponentialChemoFunction(
			double b, long chemoStartSize, double cyclingCellsFraktion, double drugDecayRate, double drugSensitivity) {
		this(b, chemoStartSize, cyclingCellsFraktion, drugDecayRate, drugSensitivity, 0);
	}
	
	/**
	 * @param cyclingCellsFraktion - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 */
	public ExponentialChemoFunction(
			double b, long chemoStartSize, double cyclingCellsFraktion, double drugDecayRate, double drugSensitivity,
			double delay) {
		super( chemoStartSize, cyclingCellsFraktion, drugDecayRate, drugSensitivity, delay);
		this.b = b;
	}
			
	public double getB() {
		return b;
	}

	/**
	 * Since (e^(d t) - 1) e^(-d t) = 1 - e^(-d t), the kill term vanishes at t = 0 and f(0) = N0.
	 */
	public double f( double x) {
		double t = x;
		
		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();
		
		double z = (c * s * (Math.exp( t * d) - 1) * Math.exp( -1 * d * (t + l) ));
		return n * Math.exp( b * t - z / d);
	}

	/**
	 * The derivative is f' = f * (b - c s e^(-d (t + l))). It is zero where the drug term has
	 * decayed to b.
	 */
	public double f_FirstDerivation( double x) {
		/*
		 * In Mathematica werden die Funktionen wie folgt eingegeben:
		 *  1) f = n * E^(b * t - (c * s * (E^(t * d) - 1) * E^(-d * (t + l))) / d)
		 *  2) fDev = D[f, t]
		 *  3) fDevEval = Simplify[fDev]
		 *  4) shortFull = ToString[InputForm[fDevEval]]
		 *  
		 *  Die Funktion die bei 4) zurueckgegeben wird, wird so formatiert wie es in Java sein muss
		 */
		return f( x) * (b - getCyclingCellsFraction() * getDrugSensitivity() * Math.exp(-1 * getDrugDecayRate() * (x + getDelay())));
	}
	
	@Override
	public Double getMinimum() {
		// Solves c s e^(-d (t + l)) = b for t. Example: c = 0.5, s = 2, b = 0.1, lambda = 0.5 and
		// delay 0 give ln(10) / 0.5 ≈ 4.61.
		double minimum = (-1 * getDrugDecayRate() * getDelay() + Math.log( getCyclingCellsFraction() * getDrugSensitivity() / b)) / getDrugDecayRate();
		// A negative time means the turning point lies before chemotherapy starts, so null is
		// returned.
		if (minimum < 0){
			return null;
		}
		return minimum;
	}
	
	@Override
	public String toString() {
		@SuppressWarnings("boxing")
		String s = "ExponentialCycleNonSpecificChemoFunction [b=" + b
				+ ", cyclingCellsFraktion=" + getCyclingCellsFraction()
				+ ", drugDecayRate=" + getDrugDecayRate()
				+ ", drugSensitivity=" + getDrugSensitivity() + ", n0="
				+ getChemoStartSize() + "]";
		return s;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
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
		// super.equals has already rejected null and other classes, so this cast cannot fail.
		ExponentialChemoFunction other = (ExponentialChemoFunction) obj;
		return b == other.b;
	}
}
