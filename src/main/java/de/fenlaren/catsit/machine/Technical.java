package de.fenlaren.catsit.machine;

/**
 * Stores both times in minutes. The getters without InMinutes in their names convert back to days.
 */
public class Technical {
	private long duration;
	private double timeStepsForSaving;
	private boolean debugMode;

	/**
	 * @param duration
	 *            the time in days the simulations should run.
	 * @param timeStepsForSaving
	 *            The stepsize in days after that the results will be print.
	 * @param debugMode
	 *            If this is true the results will be print into the log file.
	 */
	public Technical(final long duration, final double timeStepsForSaving,
			final boolean debugMode) {
		// For example, 365 days become 525600 minutes and a 0.5-day step becomes 720 minutes.
		this.duration = duration * 60 * 24;
		this.timeStepsForSaving = timeStepsForSaving * 60. * 24.;
		this.debugMode = debugMode;
	}

	/**
	 * @return The duration of the simulation in days.
	 */
	public long getDuration() {
		// Integer division, which is exact because the constructor stored a multiple of 1440.
		return duration / 60 / 24;
	}

	public long getDurationInMinutes() {
		return duration;
	}

	public double getTimeStepsForSaving() {
		return timeStepsForSaving / 60. / 24.;
	}

	public double getTimeStepsForSavingInMinutes() {
		return timeStepsForSaving;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	@Override
	public String toString() {
		return "Technical:timeStepsForSaving="
				+ getTimeStepsForSaving() + ", " + "duration=" + getDuration()
				+ ", " + "debug-mode=" + isDebugMode();
	}

}
