package de.fenlaren.catsit.support.functions;

/**
 * A generic mathematical function.
 * 
 * The general mathematical function with a double as the input and as the output. Also this interface introduces the methods to calculate the fist derivation
 */
public interface Function extends BasicFunction {
	
	/**
	 * The value for the first derivation at position x.
	 */
	public double f_FirstDerivation(double x);

}
