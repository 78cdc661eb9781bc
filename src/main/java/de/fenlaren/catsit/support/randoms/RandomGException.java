/*
 * Signals random generator errors, such as Random16807 rejecting a non-positive seed.
 */
package de.fenlaren.catsit.support.randoms;

import de.fenlaren.catsit.base.MetastaseException;

public class RandomGException  extends MetastaseException {


    public RandomGException(String message) {
        super(message);
    }

}
