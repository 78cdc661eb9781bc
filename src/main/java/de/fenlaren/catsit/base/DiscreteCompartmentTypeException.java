package de.fenlaren.catsit.base;

/**
 * This class extends the general MetastaseException. It is used to exclude faulty
 * settings for the discrete compartment types.
 */

public class DiscreteCompartmentTypeException extends MetastaseException {

	/**
	 * Thrown by checkPossibleEventActions for empty or non-normalised action lists.
	 */
	public DiscreteCompartmentTypeException(String message) {
		super(message);
	}
}
