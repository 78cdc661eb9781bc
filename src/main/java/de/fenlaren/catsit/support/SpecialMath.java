package de.fenlaren.catsit.support;

/**
 * Holds some special mathematical functions 
 */
public class SpecialMath {
	/**
	 * Truncates the value after adding 0.01, so that values slightly
	 * below a whole number are taken as that number.
	 * @param value The value
	 * @return The rounded value 
	 */
	public static long round(double value) {
		// Truncates toward zero: 2.995 gives 3, 2.98 gives 2, and -1.5 gives -1.
		return (long)(value+0.01);
	  }
}
