/*
 * When fired in a discrete compartment, the compartment moves one cell into a newly created
 * continuous compartment. That compartment is built from the name, host organ, growth function and
 * colonization rate stored here. It is then linked to the stored successor, and its event chain
 * starts at once unless it is dormant. Only the successor can change after construction; equals
 * and hashCode compare it by name only.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.ContinuousCompartment;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;
import de.fenlaren.catsit.support.functions.ColonizationRate;
import de.fenlaren.catsit.support.functions.Function;

/**
 * An instance of that class allows to model tumor progression including cell compartment migration. It transfers
 * a cell into a newborn continuous compartment localized in a new organ, growing by the given growth function and
 * colonization rate, and sets the given successor compartment of the new compartment.
 */
public class TransferToNewContinuousCompartment extends CellProgressionEventAction {

    private String newName;
    private HostOrgan newHostOrgan;
    /**
     * Must be non-null, like newName and newHostOrgan, because hashCode and equals dereference it.
     */
    private Function newGrowthFunction;
    /**
     * May be null; equals and hashCode treat null explicitly.
     */
    private ColonizationRate newColonizationRate;
    /**
     * The same instance becomes the successor of every compartment this action creates; may be
     * null.
     */
    private DiscreteCompartment successorOfNewCompartment;

    public TransferToNewContinuousCompartment(
            String name,
            GenerationInfo generationInfo,
            String newName,
            HostOrgan newHostOrgan,
            Function newGrowthFunction,
            ColonizationRate newColonizationRate,
            DiscreteCompartment successorOfNewCompartment
    ) {
        super(name, generationInfo);
        this.newName = newName;
        this.newHostOrgan = newHostOrgan;
        this.newGrowthFunction = newGrowthFunction;
        this.newColonizationRate = newColonizationRate;
        this.successorOfNewCompartment = successorOfNewCompartment;
    }

    @Override
    protected void execute(DiscreteCompartment compartment, double currentTime) throws MetastaseException {
        ContinuousCompartment newCompartment = compartment.transferCellToNewContinuousCompartment(
                currentTime,
                newName,
                newHostOrgan,
                newGrowthFunction,
                newColonizationRate
        );
        // The successor is assigned before createFirstEvent runs.
        newCompartment.setSuccessor(this.successorOfNewCompartment);
        // A dormant new compartment gets no first event here; StopDormancy is an action that
        // clears the dormant flag and then calls createFirstEvent.
        if (!newCompartment.isDormant()) {
            newCompartment.createFirstEvent(currentTime);
        }
    }

    /**
     * Equality and hash read the successor's name, so changing it changes both; avoid this while
     * the action is a key in a hash-based collection.
     */
    public void setSuccessorOfNewCompartment(DiscreteCompartment successorOfNewCompartment) {
        this.successorOfNewCompartment = successorOfNewCompartment;
    }

    @Override
    public String toString() {
        return "TransferToNewContinuousCompartment [" + super.toString()
                + ", newName=" + this.newName
                + ", newHostOrgan=" + newHostOrgan
                + ", newGrowthFunction=" + newGrowthFunction
                + ", newColonizationRate=" + newColonizationRate
                + ", successorOfNewCompartment=" + (successorOfNewCompartment == null ? "null" : successorOfNewCompartment.getName())
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 56;
        int result = super.hashCode();

        // newName, newHostOrgan and newGrowthFunction are dereferenced without null checks.
        result = prime * result + newName.hashCode();
        result = prime * result + newHostOrgan.hashCode();
        result = prime * result + newGrowthFunction.hashCode();
        result = prime * result + ((newColonizationRate == null) ? 0 : newColonizationRate.hashCode());
        // Only the successor's name is hashed, which matches equals comparing successors by name.
        result = prime * result + ((successorOfNewCompartment == null) ? 0 : successorOfNewCompartment.getName().hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        TransferToNewContinuousCompartment other = (TransferToNewContinuousCompartment) obj;
        // These two checks catch a null and non-null mismatch, so the final expression only
        // dereferences other.successorOfNewCompartment when both are non-null.
        if (successorOfNewCompartment == null && other.successorOfNewCompartment != null)
            return false;
        if (successorOfNewCompartment != null && other.successorOfNewCompartment == null)
            return false;
        return newName.equals(other.newName)
                && newHostOrgan.equals(other.newHostOrgan)
                && newGrowthFunction.equals(other.newGrowthFunction)
                && (newColonizationRate == null
                ? other.newColonizationRate == null
                : newColonizationRate.equals(other.newColonizationRate))
                && (successorOfNewCompartment == null
                ? other.successorOfNewCompartment == null
                : successorOfNewCompartment.getName().equals(other.successorOfNewCompartment.getName()));
    }

}
