package de.fenlaren.catsit.base.distributions;

/**
 * This is the super class for different Distributions.
 * Each distribution supports the functionality to get a double out of a 
 * respectively random function distribution.
 */
public abstract class Distribution {
	
	/**
	 * This method has to implemented by each distribution.
	 * @return a double with a value with a defined distribution.   
	 */
	public abstract double getDouble();

}
