package de.fenlaren.catsit.machine;

import de.fenlaren.catsit.support.functions.Function;
import de.fenlaren.catsit.support.randoms.RandomG;

/**
 * Determines the time of the next event based on the solely time dependent
 * event rate function.
 */
public abstract class EventTimeCalculator {

	/**
	 * Defaults to the shared RandomG instance. setRandomG replaces it for this calculator only.
	 */
	private RandomG rng = RandomG.getInstance();
	private Function eventRateFunction;

	/**
	 * Creates a calculator for the given event rate function.
	 * 
	 * @param eventRateFunction
	 *            the event rate function at which to compute events
	 */
	public EventTimeCalculator(final Function eventRateFunction) {
		this.eventRateFunction = eventRateFunction;
	}

	protected RandomG getRng() {
		return rng;
	}

	public void setRandomG(RandomG random) {
		this.rng = random;
	}

	/**
	 * Subclasses read the rate from this function and, where needed, its first derivative.
	 */
	public Function getEventRateFunction() {
		return eventRateFunction;
	}

	/**
	 * Computes the passed time until the next event has to be executed.
	 * 
	 * @param time
	 *            when the time has to be computed to the next event.
	 * @return the time until the next event has to be executed.
	 */
	public abstract double computeTimeToNextEvent(final double time)
			throws TumorIsDeadException;
}// class EventTimeCalculator
