/*
 * Adds one cell to a discrete compartment each time it fires, then schedules the next event for
 * that compartment and for a continuous compartment fixed at construction. A compartment in late
 * dormancy gets the event postponed through delayEvent instead. Any compartment that reaches the
 * type check and is not discrete makes execute throw IllegalArgumentException. The stored time is
 * only written and read through its accessors here, but it counts in equals and hashCode.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.ContinuousCompartment;
import de.fenlaren.catsit.base.DiscreteCompartment;

public class AddCellToDiscreteCompartment extends LocalEventAction {

	/**
	 * Continuous compartment rescheduled after every added cell; equals and hashCode dereference
	 * it, so it must be non-null.
	 */
	private ContinuousCompartment tumorCompartment;
	private double timeOfLastExecutedEventAction;
	public AddCellToDiscreteCompartment(String name, ContinuousCompartment compartment) {
		super(name);
		this.tumorCompartment = compartment;
		// Stays -1 until setTimeOfLastExecutedEventAction stores a time.
		this.timeOfLastExecutedEventAction = -1;
	}

	@Override
	public void execute(Compartment compartment, double currentTime) {
		// The dormancy check runs before the type check, so a compartment in late dormancy is
		// delayed even if it is not discrete.
		if (compartment.isInLateDormancy()) {
			compartment.delayEvent(this, currentTime);
			return;
		}
		if (compartment instanceof DiscreteCompartment) {
			DiscreteCompartment dc = (DiscreteCompartment) compartment;
			dc.addCell(currentTime);
			// Both compartments reschedule only after addCell has changed the count.
			dc.createNextEvent(currentTime);
			tumorCompartment.createNextEvent(currentTime);
		} else {
			throw new IllegalArgumentException(
					"Only Discrete Compartments are allowed in the AddCellToDiscreteCompartment event action."
							+ "Following type was given: " + compartment.getClass().getName());
		}
	}

	public ContinuousCompartment getTumorCompartment() {
		return tumorCompartment;
	}

	public void setTimeOfLastExecutedEventAction(double time) {
		this.timeOfLastExecutedEventAction = time;
	}

	public double getTimeOfLastExecutedEventAction() {
		return this.timeOfLastExecutedEventAction;
	}

	@Override
	public String toString() {
		return "AddCellToDiscreteCompartment [name=" + this.getName() + ", tumorCompartment=" + tumorCompartment + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 59;
		int result = super.hashCode();
		long temp;
		// Folds the double's 64-bit pattern into an int, the same way Double.hashCode does.
		temp = Double.doubleToLongBits(timeOfLastExecutedEventAction);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + tumorCompartment.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		AddCellToDiscreteCompartment other = (AddCellToDiscreteCompartment) obj;
		return tumorCompartment.equals(other.tumorCompartment)
				&& timeOfLastExecutedEventAction == other.timeOfLastExecutedEventAction;
	}

}
