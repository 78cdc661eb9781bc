package de.fenlaren.catsit.base;

/**
 * This Exception may be thrown during the construction of the simulation as
 * well as during the execution of the different simulation states. 
 */
public class MetastaseException extends Exception {
	
	/**
	 * Creates a new exception wrapping the given cause.
	 * @param throwable the cause
	 */
	public MetastaseException(Throwable throwable) {
		// The cause is kept, so callers can reach the original failure through getCause().
		super(throwable);
	}

	
	/** Creates a new exception. */
	public MetastaseException(String message) {
		super(message);
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public MetastaseException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
}
