package de.fenlaren.catsit.base;

import de.fenlaren.catsit.base.eventactions.localeventactions.LocalEventAction;
import de.fenlaren.catsit.machine.EventList;

import java.util.logging.Logger;

/**
 * Compartments symbolize a defined area in the human body, treated as a closed system, which
 * contains tumorous cells. Compartments can increase or reduce their size at later points in time.
 *
 */
public abstract class Compartment {

    /**
     * Gets the logger for this class.
     */
    protected static final Logger logger = Logger.getLogger("metastase.base.compartment");

    /**
     * Says whether this compartment is a primary tumor.
     */
    private boolean isPrimaryTumor;
    /**
     * Says whether this compartment is a part of the blood stream.
     */
    private boolean isBloodStream;
    /**
     * Says whether this compartment is dormant.
     */
    private boolean isDormant;
    /**
     * Says whether this compartment is in late dormancy.
     */
    private boolean isInLateDormancy;
    /**
     * Contains the ID number for the compartment starting from 1.
     */
    private int myId;
    /**
     * Name of the tumor localisation.
     */
    private String name;
    /**
     * Host organ object with all its characteristics .
     */
    private HostOrgan hostOrgan;
    /**
     * If compartment is representing a metastase it may have a successor compartment. At the
     * successor compartment some code is executed when the first metastase cell occurs at the
     * current compartment.
     */
    private DiscreteCompartment successor;

    /**
     * Start number of cells in the compartment when it enters late dormancy.
     */
    private long lateDormancyStartSize;
    /**
     * Remaining duration for the late dormancy.
     */
    private double lateDormancyDuration;

    /**
     * For faster access while inside the compartment this object contains all the events and
     * handle them.
     */
    private EventList eventList;

    /**
     * Constructor sets important fields, assigns a new ID for this compartment. Needs an associated
     * Organ to construct the compartment. Compartment registers in CompartmentInventory.
     *
     * @param name          localisation of the tumor
     * @param hostOrgan     host organ with all its characteristics
     * @param isPrimaryTumor
     */
    public Compartment(String name, HostOrgan hostOrgan, boolean isPrimaryTumor) {
        // Checked before an ID is taken, so a rejected call leaves the counter unchanged.
        if (hostOrgan == null)
            throw new IllegalArgumentException("Host organ must not be 'null'");
        // Registering is the last step of this constructor, so every field set here is set before
        // the compartment is listed. Subclass fields are not yet set when it is listed.
        this.myId = CompartmentInventory.createNewID();
        this.hostOrgan = hostOrgan;
        this.name = name;
        this.isPrimaryTumor = isPrimaryTumor;
        this.eventList = EventList.getInstance();
        // Both values are computed once per compartment. Without late dormancy they stay 0 and
        // 0.0, so delayEvent then schedules at the current time.
        if (hostOrgan.hasLateDormancy()) {
            this.lateDormancyStartSize = hostOrgan.computeLateDormancySize();
            this.lateDormancyDuration = hostOrgan.computeLateDormancyDuration();
        }

        CompartmentInventory.registerCompartment(this);
    }

    /**
     * Gets the number of cells in this compartment at a defined time.
     *
     * @return number of cells
     */
    public abstract long getNumberOfCells(double time);

    /**
     * If a Compartment is created the process is started with this method.
     *
     * @param now the current time of the simulation
     */
    public abstract void createFirstEvent(double now);

    /**
     * Creates a following event for this compartment.
     *
     * @param now the current time of the simulation
     * @throws MetastaseException if the next event cannot be created
     */
    public abstract void createNextEvent(double now) throws MetastaseException;

    /**
     * Adds the given local event action to the event list, delayed by the late dormancy duration
     * of this compartment.
     *
     * @param ea  event action that needs to be delayed for this compartment
     * @param now the current time of the simulation
     */
    public void delayEvent(LocalEventAction ea, double now) {

        // The event time is now plus the late dormancy duration, e.g. now 10.0 and duration 2.5
        // give 12.5.
        LocalEvent event = new LocalEvent(ea, now + lateDormancyDuration, this);
        getEventList().addEvent(event);
    }

    /**
     * This getter returns the name of the host organ.
     *
     * @return name
     */
    public String getHostOrganName() {
        return hostOrgan.getName();
    }

    public HostOrgan getHostOrgan() {
        return hostOrgan;
    }

    /**
     * This getter returns if the host organ has dormancy.
     *
     * @return dormancy
     */
    public boolean hasDormancy() {
        return hostOrgan.hasDormancy();
    }

    /**
     * This getter returns if the host organ has late dormancy.
     *
     * @return lateDormancy
     */
    public boolean hasLateDormancy() {
        return hostOrgan.hasLateDormancy();
    }

    /**
     * This getter returns the remaining duration for the late dormancy.
     *
     * @return lateDormancyDuration
     */
    public double getLateDormancyDuration() {
        return lateDormancyDuration;
    }

    /**
     * This getter returns the start number of cells in the compartment when it enters late
     * dormancy.
     *
     * @return lateDormancyStartSize
     */
    public long getLateDormancyStartSize() {
        return lateDormancyStartSize;
    }

    /**
     * This getter returns the status if the compartment is dormant.
     *
     * @return isDormant
     */
    public boolean isDormant() {
        return isDormant;
    }

    /**
     * Sets the status if the compartment is dormant
     *
     * @param isDormant
     */
    public void setDormant(boolean isDormant) {
        this.isDormant = isDormant;
    }

    public boolean isInLateDormancy() {
        return isInLateDormancy;
    }

    public void setInLateDormancy(boolean isInLateDormancy) {
        this.isInLateDormancy = isInLateDormancy;
    }

    /**
     * This getter returns the ID number of the compartment. Each compartment has an own ID number
     * for identify itself.
     *
     * @return myId
     */
    public int getMyId() {
        return myId;
    }

    /**
     * This getter returns the name of the tumor localisation.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for successor.
     *
     * @return Successor or null
     */
    public DiscreteCompartment getSuccessor() {
        return successor;
    }

    /**
     * Setter for successor compartment.
     *
     * @param theSuccessor DiscreteCompartment is the successor
     * @throws IllegalArgumentException If the compartment itself is set as successor
     */
    public void setSuccessor(DiscreteCompartment theSuccessor) {
        // Only the same object is rejected. A different compartment that is equal by equals() is
        // accepted.
        if (this == theSuccessor)
            throw new IllegalArgumentException("a compartment must not be the succesor of itself. ");
        this.successor = theSuccessor;
    }

    /**
     * This getter returns the status if the compartment is a particle of the primary tumor.
     *
     * @return isPrimaryTumor Status for the compartment
     */
    public boolean isPrimaryTumor() {
        return isPrimaryTumor;
    }

    /**
     * This getter returns the status if the compartment is a particle of the blood stream.
     *
     * @return isBloodStream
     */
    public boolean isBloodStream() {
        return isBloodStream;
    }

    /**
     * Sets the status if the compartment is a particle of the blood stream.
     *
     * @param isBloodStream
     */
    public void setBloodStream(boolean isBloodStream) {
        this.isBloodStream = isBloodStream;
    }

    /**
     * This is the EventList instance taken at construction, not a fresh lookup.
     */
    protected EventList getEventList() {
        return eventList;
    }

    @Override
    public String toString() {
        return "myId=" + myId + ", name=" + name + ", isPrimaryTumor=" + isPrimaryTumor + ", isBloodStream=" + isBloodStream
                + ", hostOrgan=" + hostOrgan + ", successor=" + successor + ", isDormant=" + isDormant
                + ", isInLateDormancy=" + isInLateDormancy + ", lateDormancyStartSize=" + lateDormancyStartSize
                + ", lateDormancyDuration=" + lateDormancyDuration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Compartment other = (Compartment) obj;
        // Equality ignores myId, so compartments with different IDs can be equal; sameAs compares
        // IDs. name must not be null here or in hashCode.
        return name.equals(other.name) &&
                isPrimaryTumor == other.isPrimaryTumor &&
                isBloodStream == other.isBloodStream &&
                (successor == null ? other.successor == null : successor.equals(other.successor)) &&
                isDormant == other.isDormant &&
                isInLateDormancy == other.isInLateDormancy &&
                lateDormancyStartSize == other.lateDormancyStartSize &&
                Double.doubleToLongBits(lateDormancyDuration) == Double.doubleToLongBits(other.lateDormancyDuration) &&
                hostOrgan.equals(other.hostOrgan);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals and must change with them. The dormancy and
        // blood stream flags are mutable, so changing them alters the hash of a compartment
        // already stored in a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + name.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (isPrimaryTumor ? 1231 : 1237);
        result = prime * result + (isBloodStream ? 1231 : 1237);
        result = prime * result + hostOrgan.hashCode();
        result = prime * result + ((successor == null) ? 0 : successor.hashCode());
        result = prime * result + (isDormant ? 1231 : 1237);
        result = prime * result + (isInLateDormancy ? 1231 : 1237);
        // Folds the high and low 32 bits together, as Long.hashCode does.
        result = prime * result + (int) (lateDormancyStartSize ^ (lateDormancyStartSize >>> 32));
        long temp = Double.doubleToLongBits(lateDormancyDuration);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * This method returns 'true' if both compartments have the same identifier using the myId
     * field.
     *
     * @param c compartment to compare with
     * @return true or false
     */
    public boolean sameAs(Compartment c) {
        // Compares IDs only and throws if c is null.
        return this.myId == c.myId;
    }
}
