/*
 * Handles a division in a discrete compartment: one cell is added and the compartment schedules
 * two further events.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;

public class CellDivision extends CellProgressionEventAction {
	public CellDivision(String name, GenerationInfo generationInfo) {
		super(name, generationInfo);
	}

	@Override
	protected void execute(DiscreteCompartment compartment, double currentTime) {
		compartment.addCell(currentTime);
		// createNextEvent runs twice after addCell, so two new events are scheduled at
		// currentTime.
		compartment.createNextEvent(currentTime);
		compartment.createNextEvent(currentTime);
	}

	@Override
	public String toString() {
		return "CellDivision [" + super.toString() + "]";
	}
}
