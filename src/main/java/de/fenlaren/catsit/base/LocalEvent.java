package de.fenlaren.catsit.base;

import de.fenlaren.catsit.base.eventactions.localeventactions.LocalEventAction;

/**
 * The class LocalEvent associates an {@link LocalEventAction} with a specified
 * {@link Compartment}. Moreover the {@link LocalEvent} extends the
 * {@link Event}-class by adding a time stamp.
 */
public class LocalEvent extends Event {

	/** The LocalEventAction that will be executed. */
	private LocalEventAction eventAction;

	/**
	 * The {@link Compartment} at which the local event will take place or has
	 * taken place
	 */
	private Compartment compartment;

	/**
	 * Creates a new LocalEvent consisting of the specified {@link LocalEventAction},
	 * the time of event creation and the {@link Compartment} the action will be
	 * executed at or has occurred at.
	 * 
	 * @param eventAction
	 *            The {@link LocalEventAction} to be executed or which has been
	 *            executed
	 * @param creationTime
	 *            The creation-time of this event as a {@link Double} value having no
	 *            units
	 * @param compartment
	 *            The {@link Compartment} the {@link LocalEventAction} will be or
	 *            has been executed at.
	 */
	public LocalEvent(LocalEventAction eventAction, double creationTime, Compartment compartment) {
		// An {@link Event} is associated via inheritance - so set the
		// {@link Event}s timestamp as well.
		super(creationTime);
		// Neither argument is checked for null. A null action only fails later, when execute is
		// called.
		this.eventAction = eventAction;
		this.compartment = compartment;
	}

	/**
	 * Returns the compartment the local event will be executed or has been executed
	 * at.
	 * 
	 * @return Returns this event's compartment.
	 */
	public Compartment getCompartment() {
		return this.compartment;
	}

	/**
	 * Returns the {@link LocalEventAction} to be executed or which has been
	 * executed.
	 * 
	 * @return this events {@link LocalEventAction}.
	 */
	public LocalEventAction getEventAction() {
		return this.eventAction;
	}

	/**
	 * Executes the action at the specified simulationTime at the related
	 * {@link Compartment}.
	 */
	@Override
	public void execute() throws MetastaseException {
		// The action runs with this event's own timestamp, the creation time passed to the
		// constructor, and not with any later clock value.
		eventAction.execute(compartment, this.getTime());
	}

	/**
	 * Returns a string containing this event's information like event's action,
	 * compartment and its time.
	 * 
	 * @return the events information. This may be the compartment and its
	 *         {@link LocalEventAction}.
	 */
	@Override
	public String toString() {
		return "LocalEvent [time=" + this.getTime() + ", eventAction=" + eventAction
				+ ", compartment=" + compartment + "]";
	}

	/** Implements this objects hash-code. 
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 41;
		// Starts from Event's hash so that it stays consistent with equals, which also asks
		// Event.equals first.
		int result = super.hashCode();
		result = prime * result + ((compartment == null) ? 0 : compartment.hashCode());
		result = prime * result + ((eventAction == null) ? 0 : eventAction.hashCode());
		return result;
	}

	/** Implements this object's equality. 
	 * @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		
		// The cast below relies on Event.equals having returned false for null and for objects of
		// another class.
		if(!super.equals(obj)) {
			return false;
		}
		
		LocalEvent other = (LocalEvent) obj;
		// Both fields may be null because the constructor accepts null, so each comparison handles
		// null on either side.
		return (eventAction == null ? other.eventAction == null : eventAction.equals(other.eventAction))
			&& (compartment == null ? other.compartment == null : compartment.equals(other.compartment));
	}
}
