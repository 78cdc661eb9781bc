/*
 * Thrown by event time calculators once the event rate is no longer positive.
 */
package de.fenlaren.catsit.machine;

import de.fenlaren.catsit.base.MetastaseException;

public class TumorIsDeadException extends MetastaseException {
	public TumorIsDeadException(final String msg) {
		super(msg);
	}
}
