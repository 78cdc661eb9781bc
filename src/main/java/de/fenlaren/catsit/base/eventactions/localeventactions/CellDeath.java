/*
 * Removes one cell from a discrete compartment when its event fires; the inherited execute has
 * already done the type and late-dormancy checks.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;

public class CellDeath extends CellProgressionEventAction {

	public CellDeath(String name, GenerationInfo generationInfo) {
		super(name, generationInfo);
	}

	@Override
	public void execute(DiscreteCompartment compartment, double currentTime) {
			compartment.deleteCell(currentTime);
	}

	@Override
	public String toString() {
		return "CellDeath [" + super.toString() + "]";
	}
}
