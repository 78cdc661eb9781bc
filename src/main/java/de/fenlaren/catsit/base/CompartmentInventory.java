package de.fenlaren.catsit.base;

import java.util.ArrayList;
import java.util.List;

/**
 * This class store and control all created compartment in own arraylist, manages the compartment
 * counts and provides all created compartment.
 *
 */
public class CompartmentInventory {

    /**
     * This field contains the last ID given to a compartment.
     */
    private static int COMPARTMENT_COUNTER = 0;
    /**
     * A list with all created compartments.
     */
    private static List<Compartment> compartments = new ArrayList<Compartment>();

    /**
     * This method increase COMPARTMENT_COUNTER until it is not used by a registered compartment
     * and returns it as a unique ID.
     *
     * @return tumorID
     */
    public static synchronized int createNewID() {
        // The counter is incremented first, so the first ID after a reset is 1. IDs held by
        // registered compartments are skipped, e.g. with 1 and 2 still registered after
        // resetCompartmentCounter, the next ID is 3.
        COMPARTMENT_COUNTER++;
        while (!isIDFree(COMPARTMENT_COUNTER)) {
            COMPARTMENT_COUNTER++;
        }
        return COMPARTMENT_COUNTER;
    }

    /**
     * Checks if the ID is (still) free, i.e. not used by a registered compartment.
     *
     * @param id the id to check
     * @return <code>true</code> if the given ID has not been given so far, <code>false</code> if it
     * has already been given to another compartment
     */
    private static synchronized boolean isIDFree(int id) {
        // Linear scan, so each new ID costs time proportional to the number of registered
        // compartments.
        for (Compartment c : compartments)
            if (c.getMyId() == id)
                return false;
        return true;
    }

    /**
     * Sets the counter to 0.
     */
    public static void resetCompartmentCounter() {
        // Not synchronized. Compartments stay registered, so their IDs are still skipped.
        CompartmentInventory.COMPARTMENT_COUNTER = 0;
    }

    /**
     * Adds the newCompartment to the list of compartments.
     *
     * @param newCompartment Object to add.
     */
    public static synchronized void registerCompartment(Compartment newCompartment) {
        compartments.add(newCompartment);
    }


    public static List<Compartment> getCompartments() {
        // Returns the live list, not a copy, so callers see later registrations.
        return compartments;
    }

    public static void reset() {
        // Does not reset the counter, so IDs keep increasing unless resetCompartmentCounter is
        // called too.
        compartments = new ArrayList<Compartment>();
    }
}
