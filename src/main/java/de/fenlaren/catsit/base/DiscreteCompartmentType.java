package de.fenlaren.catsit.base;

import de.fenlaren.catsit.base.eventactions.localeventactions.CellProgressionEventAction;
import de.fenlaren.catsit.support.randoms.RandomG;

import java.util.ArrayList;

/**
 * Saves the name of the compartment type and the list of possible
 * CellProgressionEvents belonging to it.
 */
public class DiscreteCompartmentType {
	private String name;
	/**
	 * List order sets which action owns which slice of [0,1) in getNextEventAction.
	 */
	private ArrayList<CellProgressionEventAction> possibleEventActions;

	public DiscreteCompartmentType(String name) {
		this.name = name;
		this.possibleEventActions = new ArrayList<>();
	}

	public String getName() {
		return name;
	}

	public void addPossibleEventAction(CellProgressionEventAction eventAction) {
		possibleEventActions.add(eventAction);
	}

	/**
	 * Checks the input and throws an exception if the list of possible event
	 * actions is empty or if the sum of the probabilities of all possible event
	 * actions differs from 1 by more than 1e-8.
	 * 
	 * @throws DiscreteCompartmentTypeException
	 */
	public void checkPossibleEventActions() throws DiscreteCompartmentTypeException {
		if (possibleEventActions.size() <= 0) {
			throw new DiscreteCompartmentTypeException(
					"The discrete compartment type has to contain at least one EventAction");
		}

		double sum = 0;
		for (CellProgressionEventAction eventAction : possibleEventActions) {
			sum += eventAction.getProbability();
		}

		// The tolerance absorbs floating-point error in the summed probabilities.
		if (Math.abs(1 - sum) > 1e-8) {
			throw new DiscreteCompartmentTypeException("Sum of probabilities of all EventActions must be 1 but is "
					+ sum);
		}
	}

	/**
	 * Roulette-wheel choice over cumulative probabilities. Example: 0.2, 0.5, 0.3 with zeta 0.65
	 * gives sums 0.2, 0.7 and selects the second action.
	 */
	public CellProgressionEventAction getNextEventAction() {
		RandomG rng = RandomG.getInstance();
		double zeta = rng.getDouble(); // zeta is uniformly distributed in the interval [0,1)
		double probabilitySum = 0.0;

		for (CellProgressionEventAction eventAction: possibleEventActions) {
			probabilitySum += eventAction.getProbability();
			if (probabilitySum >= zeta) {
				return eventAction;
			}
		}
		// Reached when rounding leaves the total below zeta. An empty list throws here, and
		// checkPossibleEventActions is what rules that out.
		return possibleEventActions.get(possibleEventActions.size() - 1);
	}

	@Override
	public String toString() {
		return "DiscreteCompartmentType [name=" + name + ", possibleEventActions=" + possibleEventActions + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 72;
		int result = 1;
		result = prime * result + name.hashCode();
		result = prime * result + possibleEventActions.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiscreteCompartmentType other = (DiscreteCompartmentType) obj;
		if (!name.equals(other.name))
			return false;
		if (!possibleEventActions.equals(other.possibleEventActions))
			return false;
		return true;
	}

}
