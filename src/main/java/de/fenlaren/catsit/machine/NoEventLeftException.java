/*
 * Signals that nextEvent was called on an event list with nothing left.
 */
package de.fenlaren.catsit.machine;

import de.fenlaren.catsit.base.MetastaseException;

public class NoEventLeftException extends MetastaseException {
	public NoEventLeftException() {
		super("no event left in eventlist");
	}
}
