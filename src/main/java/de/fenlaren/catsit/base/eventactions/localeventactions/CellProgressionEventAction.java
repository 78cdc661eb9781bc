/*
 * Base for cell actions in discrete compartments whose timing data comes from a GenerationInfo.
 * The probability, distribution, mean-time function and time-to-event getters all forward to it.
 * The public execute checks the compartment type and late dormancy, then hands discrete
 * compartments to the subclass's protected execute. equals and hashCode add generationInfo to the
 * parent's comparison.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;
import de.fenlaren.catsit.support.functions.Function;

/**
 * An abstract class to make it possible to handle different cell dynamic rules able to affect the progress of the
 * tumor's cells in discrete compartments.
 */
public abstract class CellProgressionEventAction extends LocalEventAction {

	/**
	 * equals and hashCode accept null here, but every delegating getter dereferences it.
	 */
	private GenerationInfo generationInfo;

	public CellProgressionEventAction(String name, GenerationInfo generationInfo) {
		super(name);
		this.generationInfo = generationInfo;
	}

	public double getProbability() {
		return this.generationInfo.getProbability();
	}

	public Distribution getDistribution() {
		return this.generationInfo.getDistribution();
	}

	public Function getMeanTimeToNextEventFunction() {
		return this.generationInfo.getMeanTimeToNextEventFunction();
	}

	/**
	 * The result comes entirely from generationInfo, given the current cell count.
	 */
	public double computeTimeToThisEvent(long numberOfCells) {
		return this.generationInfo.computeTimeToThisEvent(numberOfCells);
	}

	@Override
	public void execute(Compartment compartment, double currentTime) throws MetastaseException {
		// The type is checked before dormancy here, so a non-discrete compartment throws even in
		// late dormancy.
		if (compartment instanceof DiscreteCompartment) {
			if (compartment.isInLateDormancy()) {
				// The action passes itself to delayEvent and the subclass step does not run.
				compartment.delayEvent(this, currentTime);
			} else {
				execute((DiscreteCompartment) compartment, currentTime);
			}
		} else {
			throw new IllegalArgumentException(
					"Only Discrete Compartments can be handled in a CellProgressionEventAction. "
							+ "Following type was given: " + compartment.getClass().getName());
		}
	}

	protected abstract void execute(DiscreteCompartment compartment, double currentTime)
			throws MetastaseException;

	@Override
	public String toString() {
		return "name=" + this.getName() + ", generationInfo=" + generationInfo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null generationInfo adds 0, so the hash stays defined.
		result = prime * result + ((generationInfo == null) ? 0 : generationInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		CellProgressionEventAction other = (CellProgressionEventAction) obj;
		return generationInfo == null ? other.generationInfo == null : generationInfo.equals(other.generationInfo);
	}

}
