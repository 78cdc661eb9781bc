package de.fenlaren.catsit.base.conditions;

/**
 * This Class is used for supporting different
 * conditions. Each of the condition tests should have an abstract class to
 * perform the evaluation on it.
 * 
 * 
 * The different possible condition-tests (as defined static fields in this
 * class).
 *
 */
public abstract class Condition {
	/** This condition test refers to ">=" */
	public static final int GREATER_EQUALS = 0;

	/** This condition test refers to "<" */
	public static final int LESSER = 1;

	/** The conditionTest used to create the condition/ */
	private int conditionTest;

	/**
	 * Use this method to check if the condition is true or not in the context of the
	 * current time.
	 * 
	 * @param simulationTime
	 *            the simulation time in minutes as a simple {@link Double} without
	 *            units.
	 * @param currentSize the current size
	 * @return <code>true</code> if condition is true else <code>false</code>.
	 */
	public abstract boolean isConditionTrue(double simulationTime, long currentSize);

	/**
	 * Creates a new condition.
	 * 
	 * @param conditionTest
	 *            the condition to test as an integer value, see the static
	 *            constants in this class
	 */
	public Condition(int conditionTest) {
		// The value is not validated. With an unknown value, subclass tests always return false
		// and toString shows "?".
		this.conditionTest = conditionTest;
	}

	/**
	 * Returns the condition-test-constants
	 * 
	 * @return the condition test as an integer constant.
	 */
	public int getConditionTest() {
		return this.conditionTest;
	}

	/**
	 * Converts a string like either ">=" / "GREATER_EQUALS" or "<" / "LESSER"
	 * into an integer constant of this class
	 * @param conditionTest the string to be converted
	 * @return a valid constant of this class representing the conditionTest, if any,
	 *         otherwise -1
	 */
	public static int valueOf(String conditionTest) {
		// A null argument throws NullPointerException. Matching is exact and case-sensitive, so "
		// >=" or "lesser" yield -1.
		if (conditionTest.equals(">=") || conditionTest.equals("GREATER_EQUALS")) {
			return GREATER_EQUALS;
		} else if (conditionTest.equals("<") || conditionTest.equals("LESSER")) {
			return LESSER;
		}

		// else
		return -1;
	}

	/** Implements hash-code based on the field's hash-values. 
	 * @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		final int prime = 52;
		int result = 1;
		// Depends only on the test constant, e.g. LESSER gives 52 + 1 = 53.
		result = prime * result + conditionTest;
		return result;
	}

	/** Returns <code>true</code> if the <code>obj</code> is a {@link Condition}
	 * implementation with the same {@link #conditionTest} type as this
	 * @param obj the other instance to check against. 
	 * @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// The exact class check keeps a TimeCondition from equalling a SizeCondition with the same
		// test. Subclasses rely on it before casting.
		if(getClass() != obj.getClass()) {
			return false;
		}
		Condition other = (Condition) obj;
		return (conditionTest == other.conditionTest);
	}
}
