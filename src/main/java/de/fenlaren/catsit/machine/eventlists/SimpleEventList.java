package de.fenlaren.catsit.machine.eventlists;

import de.fenlaren.catsit.base.Event;
import de.fenlaren.catsit.machine.EventList;
import de.fenlaren.catsit.machine.NoEventLeftException;

import java.util.ArrayList;
import java.util.Iterator;

public class SimpleEventList extends EventList {

	/** A list of received events */
	private ArrayList<Event> eventlist = new ArrayList<Event>();
	/**
	 * Defaults to 0 until setDeadline is called, so until then every event with a positive time is
	 * dropped.
	 */
	private double deadLine;

	/**
	 * Adds an event to the EventQueue
	 * @param event The event which should be added
	 */
	@Override
	public void addEvent(Event event) {
		if (event.getTime()>deadLine) return;
		boolean appended=false;
		for (int i = 0; i < eventlist.size(); i++) {
			Event e = eventlist.get(i);
			// A new event goes before existing events with the same time, so ties come out last
			// in, first out.
			if (event.getTime() <= e.getTime()) {
				eventlist.add(i, event);
				appended = true;
				break;
			}
		}
		if (!appended) {
			eventlist.add(event);
		}
	}

	/**
	 * Returns true if the model equeue is empty
	 */
	@Override
	public boolean isEmpty() {
		return eventlist.isEmpty();
	}

	/**
	 * Removes and returns the next event in the equeue
	 * @return The next event
	 */
	@Override
	public Event nextEvent() throws NoEventLeftException {
		// An empty list shows up as IndexOutOfBoundsException and is reported as
		// NoEventLeftException.
		try {
			return eventlist.remove(0);
		} catch (IndexOutOfBoundsException ex) {
			throw new NoEventLeftException();
		}
	}

	/**
	 * Returns an iterator for traversing the list of event. Note that this iterator
	 * must *not* be used for event list modification, e.g. removal of elements.
	 * In this case the behavior is undefined.
	 * @return The iterator
	 */
	public Iterator<Event> iterator() {
		return eventlist.iterator();
	}

	@Override
	public Event removeEvent(Event e) {
		// Matches by equals and removes only the first matching event.
		int index = eventlist.indexOf(e);
		if (index < 0) return null;
		return eventlist.remove(index);
	}

	@Override
	public void setDeadline(double deadLine) {
		this.deadLine=deadLine;
	}

}
