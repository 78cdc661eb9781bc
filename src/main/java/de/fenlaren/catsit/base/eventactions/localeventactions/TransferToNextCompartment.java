/*
 * Moves one cell from a discrete compartment to that compartment's successor and schedules the
 * successor's next event. The source compartment itself gets no new event from this method.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;

public class TransferToNextCompartment extends CellProgressionEventAction {

	public TransferToNextCompartment(String name, GenerationInfo generationInfo) {
		super(name, generationInfo);
	}

	@Override
	protected void execute(DiscreteCompartment compartment, double currentTime) throws MetastaseException {
		compartment.transferCellToNextCompartment(currentTime);
		// getSuccessor is dereferenced here, so the compartment must have a successor.
		compartment.getSuccessor().createNextEvent(currentTime);
	}

	@Override
	public String toString() {
		return "TransferToNextCompartment [" + super.toString() + "]";
	}
}
