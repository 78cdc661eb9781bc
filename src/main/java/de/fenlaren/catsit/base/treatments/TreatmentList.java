package de.fenlaren.catsit.base.treatments;

import java.util.Iterator;

/**
 * Process-wide singleton list of treatments, kept sorted by time in minutes.
 */
public class TreatmentList implements Iterable<TreatmentList.TreatmentEntry> {

	private static TreatmentList theTreatmentList;

	public static class TreatmentEntry {
		/**
		 * Times are in minutes. The list order relies on this field not being changed after
		 * insertion.
		 */
		public double time;
		public Treatment treatment;
		public TreatmentEntry next;

		public TreatmentEntry(double time, Treatment t, TreatmentEntry next) {
			this.time = time;
			this.treatment = t;
			this.next = next;
		}

	}

	private TreatmentEntry firstTreatment;

	private TreatmentList() {
		// nothing to do here
	}

	/**
	 * Returns the singleton instance of the TreatmentList
	 *
	 * @return the instance of TreatmentList
	 */
	public static synchronized TreatmentList getInstance() {
		if (theTreatmentList == null) {
			theTreatmentList = new TreatmentList();
		}

		return theTreatmentList;
	}

	/**
	 * Adds the given Treatment to the TreatmentList. If there is already a Treatment for the given time, then two
	 * Treatments exists at the same time. Treatments are sorted by their times.
	 *
	 * @param time when the treatment will be executed
	 * @param treatment the treatment to be executed
	 */
	public void addTreatment(double time, Treatment treatment) {
		// Time is in days and must be positive. Zero or negative values are rejected before any
		// change is made.
		if (time <= 0) {
			throw new IllegalArgumentException("The time must be bigger than 0 but was " + time + ".");
		}

		if (treatment == null) {
			throw new IllegalArgumentException("The Treatment must no be null.");
		}

		// convert days to minutes
		double minTime = time * 60 * 24;

		if (firstTreatment == null) {
			firstTreatment = new TreatmentEntry(minTime, treatment, null);
			return;
		}

		// Strictly earlier than the head becomes the new head. An equal time falls through and is
		// placed after the head.
		if (minTime < firstTreatment.time) {
			TreatmentEntry newEntry = new TreatmentEntry(minTime, treatment, firstTreatment);
			firstTreatment = newEntry;
			return;
		}

		TreatmentEntry currentTreatment = firstTreatment;
		// This loop always ends. minTime is at least the head's time, and the last entry satisfies
		// the condition because its next is null.
		while (true) {
			// Inserts after the last entry with time ≤ minTime, so entries with equal times keep
			// their insertion order.
			if (currentTreatment.time <= minTime && (currentTreatment.next == null || currentTreatment.next.time > minTime)) {
				TreatmentEntry newEntry = new TreatmentEntry(minTime, treatment, currentTreatment.next);
				currentTreatment.next = newEntry;
				return;
			}

			currentTreatment = currentTreatment.next;
		}
	}

	@Override
	public Iterator<TreatmentEntry> iterator() {
		return new TreatmentIterator(firstTreatment);
	}

	/**
	 * Discards the singleton, so the next getInstance() starts with an empty list. Iterators and
	 * entries already handed out keep referring to the old list.
	 */
	public static void reset() {
		theTreatmentList = null;
	}

}
