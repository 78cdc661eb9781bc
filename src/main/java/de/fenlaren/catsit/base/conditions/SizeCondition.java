package de.fenlaren.catsit.base.conditions;

/**
 * This Class is used for testing conditions
 * that evaluate the current size of a simulation.
 */
public class SizeCondition extends Condition {
	
	// The size to compare with.
	private long compareSize;
	

	/**
	 * Creates a new SizeCondition. 
	 * 
	 * @param conditionTest
	 *            The condition test
	 * @param compareSize
	 *            The size to compare with.
	 */
	public SizeCondition(int conditionTest, long compareSize) {
		super(conditionTest);
		this.compareSize = compareSize;
	}	
	
	/**
	 * Tests the condition to be true, i.e. depending on the conditionTest the
	 * current number of cells will be greater-equal or less than compareSize.
	 * <ul>
	 * <li>For GREATER_EQUALS: if(currentSize >= compareSize) return true</li>
	 * <li>For LESSER: currentSize < compareSize</li>
	 * </ul>
	 * 
	 * @see Condition#isConditionTrue(double, long)
	 * @see Condition#GREATER_EQUALS
	 * @see Condition#LESSER
	 */
	@Override
	public boolean isConditionTrue(double currentTime, long size) {
		// Determine the requirements - what compared to a size
		switch (this.getConditionTest()) {
		// The two tests are complements. For size 10 and compareSize 10, GREATER_EQUALS is true
		// and LESSER is false. Any other test value falls through to false.
		case Condition.GREATER_EQUALS:
			return size >= compareSize;
			
		case Condition.LESSER:
			return size < compareSize;
		}

		// the default is ..
		return false;
	}

	/**
	 * Returns the size to be compared.
	 * @return the size as a {@code long}-value
	 */
	public long getCompareSize() {
		return compareSize;
	}

	/**
	 * Returns a {@link String}-representation of this object. 
	 * @see Object#toString() */
	@Override
	public String toString() {
        
        String retValue = "size";
 
        switch ( this.getConditionTest() ) {
            case Condition.GREATER_EQUALS:
                retValue += ">=";
                break;
                
            case Condition.LESSER:
                retValue += "<";
                break;
                
            // An unknown test value prints as "?", e.g. "size?100" instead of "size>=100".
            default:
                retValue += "?";
                break;
        }
         
        retValue += this.compareSize;
         
        return retValue;
    }

	/** Implements hash-code to be unique for each SizeCondition.
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 91;
		int result = super.hashCode();
		// Folds the 64-bit value into an int by XORing its high and low halves, as Long.hashCode
		// does.
		result = prime * result + (int) (compareSize ^ (compareSize >>> 32));
		return result;
	}

	/** Implements equality for this object, i.e. if the two objects
	 * do have the same size to compare.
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
		// the objects are of de.fenlaren.catsit.base.conditions.SizeCondition.class
		// and have the same condition test
		SizeCondition sc = (SizeCondition) obj;
		// Reaching here means super.equals already confirmed the same class and test, so the cast
		// cannot fail.
		return this.compareSize == sc.compareSize;
	}

	
}
