/*
 * When fired in a discrete compartment, the compartment moves one cell into a newly created
 * discrete compartment. That compartment is placed in the stored host organ and built from the
 * stored compartment type. The new compartment gets the stored successor and starts its event
 * chain unless it is dormant. The type and successor can be replaced through setters; equals and
 * hashCode compare both by name.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.DiscreteCompartmentType;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;

/**
 * An instance of that class allows to model tumor progression including cell compartment migration. At the moment,
 * the class allows to transfer a cell in a newborn discrete compartment localized in a new organ and specified by
 * a DiscreteCompartmentType given in input.
 */
public class TransferToNewDiscreteCompartment extends CellProgressionEventAction {

    /**
     * Shared successor for every compartment this action creates; may be null.
     */
    private DiscreteCompartment successorNewCompartment;
    /**
     * Must be non-null: toString, equals and hashCode call getName on it.
     */
    private DiscreteCompartmentType newCompartmentType;
    /**
     * Must be non-null, since hashCode and equals dereference it.
     */
    private HostOrgan newHostOrgan;

    public TransferToNewDiscreteCompartment(String name, GenerationInfo generationInfo, HostOrgan newHostOrgan, DiscreteCompartmentType newCompartmentType, DiscreteCompartment successorNewCompartment) {
        super(name, generationInfo);
        this.newHostOrgan = newHostOrgan;
        this.successorNewCompartment = successorNewCompartment;
        this.newCompartmentType = newCompartmentType;
    }

    @Override
    protected void execute(DiscreteCompartment compartment, double currentTime) {
        DiscreteCompartment newCompartment = compartment.transferCellToNewDiscreteCompartment(
                currentTime,
                newHostOrgan,
                newCompartmentType
        );
        // The successor is set before the dormancy check and the first event.
        newCompartment.setSuccessor(this.successorNewCompartment);
        // A dormant new compartment stays without events until an action such as StopDormancy
        // calls createFirstEvent.
        if (!newCompartment.isDormant()) {
            newCompartment.createFirstEvent(currentTime);
        }
    }

    /**
     * Equality and hash depend on the type's name, so changing it also changes them.
     */
    public void setNewCompartmentType(DiscreteCompartmentType newCompartmentType) {
        this.newCompartmentType = newCompartmentType;
    }

    /**
     * The successor's name counts in equals and hashCode, so replacing it changes both.
     */
    public void setSuccessorOfNewCompartment(DiscreteCompartment successorNewCompartment) {
        this.successorNewCompartment = successorNewCompartment;
    }

    @Override
    public String toString() {
        return "TransferToNewDiscreteCompartment [" + super.toString()
                + ", successorNewCompartment=" + (successorNewCompartment == null ? "null" : successorNewCompartment.getName())
                + ", newCompartmentType=" + newCompartmentType.getName()
                + ", newHostOrgan=" + newHostOrgan
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 17;
        int result = super.hashCode();

        result = prime * result + newHostOrgan.hashCode();
        // Types with equal names hash alike, matching equals.
        result = prime * result + newCompartmentType.getName().hashCode();
        result = prime * result + ((successorNewCompartment == null) ? 0 : successorNewCompartment.getName().hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;

        TransferToNewDiscreteCompartment other = (TransferToNewDiscreteCompartment) obj;
        // Successors match when both are null or both have equal names;
        // other.successorNewCompartment is checked for null before its name is read.
        return newHostOrgan.equals(other.newHostOrgan)
                && newCompartmentType.getName().equals(other.newCompartmentType.getName())
                && (successorNewCompartment == null ? other.successorNewCompartment == null :
                other.successorNewCompartment != null
                && successorNewCompartment.getName().equals(other.successorNewCompartment.getName()));
    }

}
