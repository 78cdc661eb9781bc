package de.fenlaren.catsit.base.treatments;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the linked entries of a TreatmentList in order, exposing both time and treatment. Removal
 * is not supported.
 */
public class TreatmentIterator implements Iterator<TreatmentList.TreatmentEntry> {
	private TreatmentList.TreatmentEntry entry;
	
	/**
	 * A treatment iterator is iterating over TreatmentEntries, no returning the Treatments itself. That means you have
	 * access to the Time too with the iterator.
	 * 
	 * @param firstTreatmentEntry to iterate over
	 */
	public TreatmentIterator(TreatmentList.TreatmentEntry firstTreatmentEntry) {
		// A sentinel entry (time -1, no treatment) sits before the first real entry, so the first
		// next() returns firstTreatmentEntry. The sentinel itself is never returned. If
		// firstTreatmentEntry is null, hasNext() is false at once.
		entry = new TreatmentList.TreatmentEntry(-1, null, firstTreatmentEntry);
	}
	@Override
	public boolean hasNext() {
		return entry.next != null;
	}

	@Override
	public TreatmentList.TreatmentEntry next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		entry = entry.next;
		return entry;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();		
	}

}
