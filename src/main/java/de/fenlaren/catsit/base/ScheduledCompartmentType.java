package de.fenlaren.catsit.base;

import de.fenlaren.catsit.base.conditions.Condition;

/**
 * Class for holding a type of compartment and
 * the condition that determines its creation.
 */
public class  ScheduledCompartmentType
{
	/**
	 * Is the type that describes the compartment to be created.	
	 */
	private DiscreteCompartmentType compartmentType;
	
	/**
	 * Holds the condition of the creation (start of time or size)
	 */
	private Condition condition;

	/**
	 * Creates a wrapper 'ScheduledCompartmentType' using an {@link
	 * DiscreteCompartmentType} as well as a corresponding {@link Condition}.
	 * @param compartmentType
	 *            The compartment type
	 * @param condition
	 *            To point out when it can be created.
	 *            
	 * 	 @throws IllegalArgumentException if the condition or the compartment type is 
	 * 	 <code>null</code>.
	 *            
	 * @see DiscreteCompartmentType
	 * @see Condition
	 */
	public ScheduledCompartmentType(Condition condition, 
		DiscreteCompartmentType compartmentType) {
		
		// Rejecting null here is what lets isConditionTrue, hashCode and equals dereference both
		// fields without checks.
		if(condition == null || compartmentType == null) {
			throw new IllegalArgumentException("Condition and CompartmentsType "
				+ "must not be 'null'.");
		}
		
		this.compartmentType = compartmentType;
		this.condition = condition;
	}

	/** Returns the initial compartment type.
	 * @return a {@link DiscreteCompartmentType}, the type of the 
	 * compartments to be created
	 * @see DiscreteCompartmentType
	 * */
	public DiscreteCompartmentType getCompartmentType() {
		return this.compartmentType;
	}
	
	/**
	 * Returns the conditions.
	 * @return a {@link Condition} that cause the creation of this instance's
	 * {@link DiscreteCompartmentType}.
	 */
	public Condition getCondition() {
		return this.condition;
	}
	
	/**
	 * Evaluates the condition of the compartment type against a given time
	 * and size.
	 * 
	 * @param currentTime
	 *            The time in minutes
	 * @param currentSize
	 *            The current size
	 * @return true if condition of compartment type is met and all conditions are
	 *         true.
	 */
	public boolean isConditionTrue(double currentTime, long currentSize) {
		// The Condition subclass decides which argument counts. A TimeCondition ignores the size
		// and a SizeCondition ignores the time.
		return condition.isConditionTrue(currentTime, currentSize);
	}

	/**
	 * Implements {@link Object#toString()}.
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return "ScheduledCompartmentType [condition=" + condition
				+ ", compartmentType=" + compartmentType + " ]";
	}

	/** Implements hash-code for this object. 
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 33;
		int result = 1;
		// Hashes the same two fields that equals compares, so equal instances always share a hash
		// code.
		result = prime * result + compartmentType.hashCode();
		result = prime * result + condition.hashCode();
		return result;
	}

	/** Implements equality for this object. 
	 * @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		// Null is handled first, because the getClass() call below would throw on it.
		if(obj == null) {
			return false;
		}
		if(this == obj) {
			return true;
		}
		// The exact class check means an instance of a subclass is never equal to a plain
		// ScheduledCompartmentType.
		if(getClass() != obj.getClass()) {
			return false;
		}
		
		ScheduledCompartmentType scheduledCompartmentType = 
			(ScheduledCompartmentType) obj;
		
		return this.condition.equals(scheduledCompartmentType.condition)
				&& this.compartmentType.equals(scheduledCompartmentType.compartmentType);
	}

	
}
