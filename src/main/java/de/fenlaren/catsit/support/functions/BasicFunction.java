package de.fenlaren.catsit.support.functions;

/**
 * Generic Interface for functions that map from double to double
 */
public interface BasicFunction {

	/** 
	 * The value f(x) of the function for a specific x
	 */
	public double f(double x);
	
}
