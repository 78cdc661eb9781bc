package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.Compartment;

/**
 * An instance of that class allow to stop the early dormancy period of an established metastase.
 */
public class StopDormancy extends LocalEventAction {

	public StopDormancy() {
		super("stop dormancy");
	}

	@Override
	public void execute(Compartment compartment, double currentTime) {
		// The dormant flag is cleared even when empty, but a first event is created only if cells
		// exist.
		compartment.setDormant(false);
		if (compartment.getNumberOfCells(currentTime) == 0) {
			return;
		}
		compartment.createFirstEvent(currentTime);
	}

	@Override
	public String toString() {
		return "StopDormancy [name=" + this.getName() + "]";
	}
}
