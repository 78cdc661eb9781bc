package de.fenlaren.catsit;

import de.fenlaren.catsit.base.MetastaseException;

/**
 * CaTSiT.main catches this, prints its message and exits with status 1.
 */
public class WrongArgumentsException extends MetastaseException {

    /**
     * Error with the given arguments when starting the programm.
     *
     * @param message message
     */
    public WrongArgumentsException(String message) {
        super(message);
    }
}
