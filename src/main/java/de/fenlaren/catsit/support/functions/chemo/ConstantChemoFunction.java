package de.fenlaren.catsit.support.functions.chemo;

/**
 * Beschreibt die generelle Form der Chemo-Funktion
 * N(0) = N0
 */
public class ConstantChemoFunction extends BasicChemoFunction {
	
	/**
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 * @param cyclingCellsFraktion - vom Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 */
	public ConstantChemoFunction( long chemoStartSize, double cyclingCellsFraktion, double drugDecayRate, double drugSensitivity) {
		this(chemoStartSize, cyclingCellsFraktion, drugDecayRate, drugSensitivity, 0);
	}
	
	/**
	 * @param chemoStartSize - Groesse des Tumors wenn die Chemotherapie beginnt
	 * @param cyclingCellsFraktion - von Alter des Tumors abhaengig
	 * @param drugDecayRate - auch lambda; abhaengig von dem Medikament
	 * @param drugSensitivity - abhaengig von dem Medikament UND von dem Tumor
	 * @param delay - zeitliche Verschiebung des Medikamentenabfalls
	 */
	public ConstantChemoFunction(
			long chemoStartSize, double cyclingCellsFraktion, double drugDecayRate, double drugSensitivity,
			double delay) {
		super( chemoStartSize, cyclingCellsFraktion, drugDecayRate, drugSensitivity, delay);
	}
			

	/**
	 * f(t) = N0 * exp(c s e^(-l d) (e^(-d t) - 1) / d). At t = 0 the bracket is 0, so f(0) = N0.
	 */
	public double f( double x) {
		double t = x;

		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();

		double z = c * s * Math.exp( -1 * l * d) *
				(Math.exp( -1 * t * d) - 1);
		return n * Math.exp( z / d);
	}

	public double f_FirstDerivation( double x) {
		double t = x;
		
		double c = getCyclingCellsFraction();
		double s = getDrugSensitivity();
		double d = getDrugDecayRate();
		double n = getChemoStartSize();
		double l = getDelay();
		
		double z = c * s * Math.exp( -1 * l * d) * 
				(Math.exp( -1 * t * d) - 1);
		// This is the derivative of f. With positive c, s and N0 it is always negative, so f falls
		// steadily toward its limit.
		return -1 * n * c * s * Math.exp( z / d - d * (t + l));
	}
	
	@Override
	public Double getMinimum() {
		/*
		 * Vermutungen:
		 * - wenn es kein Minimum gibt, gibt es keine Nullstelle
		 * - wenn es ein Minimum gibt, gibt es eine Nullstelle NACH der chemoStartSize
		 */
		
		double limit = getChemoStartSize() * Math.exp( -1 * getCyclingCellsFraction() * getDrugSensitivity() * Math.exp(-1 * getDrugDecayRate() * getDelay() ) / getDrugDecayRate());
		// limit is f for large t. If it stays at one cell or more, the size never drops below 1
		// and null is returned. Example: N0 = 1000, c = 0.5, s = 2, lambda = 0.5 and delay 0 give
		// 1000 * e^-2 ≈ 135.
		if (limit >= 1){
			return null;
		}
		
		// f(0) equals N0, so a start size already below 1 also returns null.
		if (f(0) >= 1){
	
			// Newton-Verfahren: Zeitpunkt, an dem die Tumorgroesse unter 1 faellt
			long counter = 0;
			double oldValue = 0.0;
			double newValue = 0.0;
			
			do{
				// Gives up and returns null after about 1000 Newton steps.
				if (counter > 1000){
					return null;
				}
				oldValue = newValue;
				// Solves f(t) = 0.9999999 rather than 1, so the returned time lies where the size
				// has just fallen below one cell.
				newValue = oldValue - (f(oldValue) - 0.9999999) / f_FirstDerivation(oldValue);
				counter ++;
			}
			while (Math.abs(newValue - oldValue) > 0.0000000001);
			return newValue;
		}
		return null;
	}
	
	@Override
	public String toString() {
		@SuppressWarnings("boxing")
		String result = "ConstantCycleNonSpecificChemoFunction [CyclingCellsFraktion="
				+ getCyclingCellsFraction() + ", DrugDecayRate="
				+ getDrugDecayRate() + ", DrugSensitivity="
				+ getDrugSensitivity() + ", ChemoStartSize="
				+ getChemoStartSize() + "]";
		return result;
	}
}
