package de.fenlaren.catsit.machine;

import de.fenlaren.catsit.support.functions.Function;

import java.util.logging.Logger;

/**
 * Finds the next event time by stepping forward and summing the event rate until the sum reaches a
 * random target area.
 */
public class AdaptiveIntegrationCalculator extends EventTimeCalculator {
	private static final Logger logger = Logger
			.getLogger("metastase.machine");
	/**
	 * Shrinks by a factor of 10 after each computed event until it reaches 1000. It goes
	 * 1,000,000, then 100,000, then 10,000, and stays at 1000 from the fourth call on.
	 */
	private int integrationSteps = 1000000;

	/**
	 * This flag is static, so only the first draw across all instances uses the narrow range.
	 */
	private static boolean isFirst = true;

	public AdaptiveIntegrationCalculator(final Function eventRateFunction) {
		super(eventRateFunction);
	}

	@Override
	public double computeTimeToNextEvent(final double currentTime)
			throws TumorIsDeadException {

		if (currentTime < 0.0)
			throw new IllegalStateException(
					"The time must not be smaller than zero.");

		double timeNextEvent = currentTime;
		double timeNextEventUpper;
		double timeNextEventLower;

		// draw a random surface
		double rndSurfaceArea;
		if (isFirst) {
			isFirst = false;
			// the very first draw is restricted to [0.9, 1.1)
			rndSurfaceArea = (getRng().getDouble() / 5.0) + 0.9;
		} else {
			// The draw is uniform in [0, 2), so the target area averages 1.
			rndSurfaceArea = 2.0 * (getRng().getDouble());
		}

		// compute the integration in small time steps
		double integrationTimeStep = computeIntegrationTimeStep(timeNextEvent,
				rndSurfaceArea);
		timeNextEventUpper = timeNextEvent;
		double sumEventUpper = 0, sumEventLower;

		// Left Riemann sum: each step uses the rate at the start of the step. The loop runs at
		// least once, even for a target of 0.
		do {
			timeNextEventLower = timeNextEventUpper;

			// the tumor is dead if the event rate is no longer positive
			if (getEventRateFunction().f(timeNextEventLower) <= 0) {
				throw new TumorIsDeadException("The tumor dies before the next "
						+ "intravasation event!");
			}

			// compute sum of function values
			sumEventLower = sumEventUpper;
			sumEventUpper += getEventRateFunction().f(timeNextEventLower)
					* integrationTimeStep;

			timeNextEventUpper += integrationTimeStep;

		} while (sumEventUpper < rndSurfaceArea);

		// finally the correct time is near this value
		// adapt to the better value

		if (Math.abs(rndSurfaceArea - sumEventUpper) < Math.abs(rndSurfaceArea
				- sumEventLower)) {
			// The upper boundary wins when its sum is closer to the target. On a tie, or with a
			// target of 0, the lower one is taken, which can be currentTime itself.
			timeNextEvent = timeNextEventUpper;
		} else {
			timeNextEvent = timeNextEventLower;
		}

		if (integrationSteps > 1000) {
			integrationSteps /= 10;
		}
		// This is an absolute time: currentTime plus the integrated span.
		return timeNextEvent;
	}// computeTimeToNextEvent

	/**
	 * Computes the integration time step size.
	 * 
	 * @param time
	 *            when the time step size have to be computed for the event
	 *            rate function.
	 * @param surfaceArea
	 *            until the time step have to be computed for the event rate
	 *            function.
	 * @return the integration time step size.
	 */
	private double computeIntegrationTimeStep(final double time,
			final double surfaceArea) {
		// integration time step

		double upper1, upper2;

		// The quadratic estimate is used only up to 11000 days (time in minutes divided by 1440).
		// Later times take the fallback.
		if (time / 24. / 60. <= 11000) {

			// valueFirstDerivation holds the rate f(time), and valueSecondDerivation holds its
			// slope f'(time).
			double valueFirstDerivation = getEventRateFunction().f(time);
			double valueSecondDerivation = getEventRateFunction()
					.f_FirstDerivation(time);

			// Roots of f·x + f'·x²/2 = surfaceArea with x = u − time. This is where the area under
			// the tangent line of the rate reaches the target. The step spreads that distance over
			// integrationSteps steps.
			upper1 = (valueSecondDerivation * time - valueFirstDerivation + Math
					.sqrt(Math.pow(valueFirstDerivation, 2) + 2 * surfaceArea
							* valueSecondDerivation))
					/ valueSecondDerivation;
			upper2 = (valueSecondDerivation * time - valueFirstDerivation - Math
					.sqrt(Math.pow(valueFirstDerivation, 2) + 2 * surfaceArea
							* valueSecondDerivation))
					/ valueSecondDerivation;
			// A zero slope or a negative discriminant yields NaN, which fails both tests and falls
			// through to 1/(integrationSteps·f). That is the time a constant rate f needs to cover
			// an area of 1/integrationSteps.
			if (upper1 > time && upper2 < time) {
				return (upper1 - time) / integrationSteps;
			} else if (upper1 < time && upper2 > time) {
				return (upper2 - time) / integrationSteps;
			}
		}
		// fall back to a step based on the current event rate

		return 1.0 / ((integrationSteps) * getEventRateFunction().f(
				time));

	}// computeIntegrationTimeStep

}// class AdaptiveIntegrationCalculator
