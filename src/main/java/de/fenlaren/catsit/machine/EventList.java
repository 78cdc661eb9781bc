package de.fenlaren.catsit.machine;

import de.fenlaren.catsit.base.Event;
import de.fenlaren.catsit.machine.eventlists.HenriksenEventList;

/**
 * Process-wide event queue, reached through getInstance.
 */
public abstract class EventList implements Iterable<Event> {


	private static EventList theEventList = null;

	/**
	 * Synchronized so that concurrent first calls create only one list. The default implementation
	 * is a HenriksenEventList.
	 */
	public static synchronized EventList getInstance() {

		if (EventList.theEventList == null)
			EventList.theEventList = new HenriksenEventList();

		return EventList.theEventList;
	}// getInstance


	/**
	 * Set the point in time at which the simulation will end.
	 *
	 * @param time
	 *            the time in minutes
	 */
	public abstract void setDeadline(double time);


	/**
	 * Adds the given event to the list.
	 * 
	 * @param event
	 *            the new event to add
	 */
	public abstract void addEvent(Event event);


	/**
	 * Returns and removes the next event from the front of the list.
	 * 
	 * @return the event being removed
	 * @throws NoEventLeftException
	 */
	public abstract Event nextEvent() throws NoEventLeftException;


	/**
	 * @return true if their are no further events scheduled
	 */
	public abstract boolean isEmpty();


	/**
	 * Erases an eventfrom the list. Returns a reference to the
	 * removed event on success, else returns null.
	 * 
	 * @param event
	 *            to be removed from the list
	 */
	public abstract Event removeEvent(Event event);


	/**
	 * Discards the current instance, so that the next call of getInstance()
	 * creates a new event list.
	 */
	public static void reset() {
		// References obtained earlier, such as the one held by SimController, keep pointing at the
		// discarded list.
		theEventList = null;
	}
}// class EventList
