package de.fenlaren.catsit.base.conditions;

/**
 * This Class is used for testing conditions
 * that evaluate the current time of a simulation.
 */
public class TimeCondition extends Condition {
	
	// The time to compare with.
	private double compareTime;
	

	/**
	 * Creates a new TimeCondition. The <code>theCompareTime</code> is changed
	 * to be in minutes.
	 * 
	 * @param conditionTest
	 *            The condition test
	 * @param theCompareTime
	 *            The time to compare with, given in days.
	 */
	public TimeCondition(int conditionTest, double theCompareTime) {
		super(conditionTest);
		// Converts days to minutes, the unit of the simulation time passed to isConditionTrue. For
		// example, 1.5 days becomes 1.5 * 60 * 24 = 2160 minutes.
		this.compareTime = theCompareTime * 60 * 24;
	}	

	/**
	 * Creates a new TimeCondition with a comparison time given
	 * in <b>days</b> and the default condition test
	 * {@link #GREATER_EQUALS}.
	 * 
	 * @param theCompareTime
	 *            The time to compare with, given in days.
	 */
	public TimeCondition(double theCompareTime) {
		// Without an explicit test the condition becomes true once the given number of days has
		// passed.
		this(Condition.GREATER_EQUALS, theCompareTime);
	}
	
	/**
	 * Tests the condition to be true, i.e. depending on the conditionTest the
	 * current time will be greater-equal or less than compareTime.
	 * <ul>
	 * <li>For GREATER_EQUALS: if(currentTime >= compareTime) return true</li>
	 * <li>For LESSER: currentTime < compareTime</li>
	 * </ul>
	 * 
	 * @see Condition#isConditionTrue(double, long)
	 * @see Condition#GREATER_EQUALS
	 * @see Condition#LESSER
	 */
	@Override
	public boolean isConditionTrue(double currentTime, long size) {
		// Determine the requirements - what compared to a time
		switch (this.getConditionTest()) {
		case Condition.GREATER_EQUALS:
			// The size argument is ignored. With 2 days (2880 minutes), time 2880 satisfies
			// GREATER_EQUALS and fails LESSER.
			return currentTime >= compareTime;
			
		case Condition.LESSER:
			return currentTime < compareTime;
		}

		// the default is ..
		return false;
	}

	/**
	 * Returns the time to be compared.
	 * @return a simple {@link Double}, expressing the minutes
	 */
	public double getCompareTime() {
		// Returns minutes, not the days given to the constructor. A value of 2 days reads back as
		// 2880.0.
		return compareTime;
	}

	/**
	 * Returns a {@link String}-representation of this object. 
	 * @see Object#toString() */
	@Override
	public String toString() {
        
        String retValue = "time";
 
        switch ( this.getConditionTest() ) {
            case Condition.GREATER_EQUALS:
                retValue += ">=";
                break;
                
            case Condition.LESSER:
                retValue += "<";
                break;
                
            default:
                retValue += "?";
                break;
        }
         
        // Prints the converted minutes, e.g. "time>=2880.0" for 2 days.
        retValue += this.compareTime;
         
        return retValue;
    }

	/** Implements hash-code to be unique for each TimeCondition.
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 17;
		int result = super.hashCode();
		// the super-class' hashCode includes the condition test's value
		long temp;
		// Hashes the bit pattern of the double folded into an int, in the same way as
		// Double.hashCode.
		temp = Double.doubleToLongBits(compareTime);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/** Implements equality for this object, i.e. if the two objects
	 * do have the same time to compare.
	 * @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		// the super-class' equals also does a class check.
		if(!super.equals(obj)) {
			return false;
		}
		// The reference has been already tested, so the super's condition check
		// is successful for TimeCondition.class objects.
		TimeCondition other = (TimeCondition) obj;
		// Compares the converted minute values exactly.
		return this.compareTime == other.compareTime;
	}

	
}
