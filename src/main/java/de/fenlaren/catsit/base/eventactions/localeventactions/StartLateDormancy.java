package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.ContinuousCompartment;
import de.fenlaren.catsit.base.MetastaseException;

/**
 * An instance of that class allows to put an established metastase in a late dormancy period.
 */
public class StartLateDormancy extends LocalEventAction {

	public StartLateDormancy() {
		super("start late dormancy");
	}

	@Override
	public void execute(Compartment compartment, double currentTime) throws MetastaseException {
		// Only continuous compartments are handled.
		if (compartment instanceof ContinuousCompartment) {
			// An empty compartment is left unchanged; late dormancy is set only when at least one
			// cell is present.
			if (compartment.getNumberOfCells(currentTime) >= 1) {
				compartment.setInLateDormancy(true);
			}
		} else {
			throw new IllegalArgumentException(
					"Discrete compartments are not handled by the StartLateDormancy event action.");
		}
	}
}
