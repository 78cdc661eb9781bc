package de.fenlaren.catsit.support.functions;

import de.fenlaren.catsit.base.MetastaseException;

/**
 * Indicates that a specific time has no next section in a {@link PiecewiseGrowthFunction}
 * <p> This exception can be thrown when requesting the next time at which a new section is valid.
 * 
 */
public class NoNextSectionException extends MetastaseException {

	/**
	 * Create a new exception.
	 * 
	 * @param message the detailed exception message
	 */
	public NoNextSectionException(String message) {
		// Thrown by getTimeOfNextValidFunction when the valid section is the last one; the message
		// names that section.
		super(message);
	}
	
}
