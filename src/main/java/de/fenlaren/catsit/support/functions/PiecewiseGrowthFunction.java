package de.fenlaren.catsit.support.functions;

/** Implements a piecewise function (based on basic function objects)
 *  
 *  <p>You can add new sections and delete all following sections to this function.
 *  <p>Every section consists of a time (not necessarily unique) and a function. In order to get the value at point (x) the appropriate section will be choosen, then "f(x)" will be called with the valid function object for this section.
 */
public class PiecewiseGrowthFunction implements Function {
	
	/**
	 * Head of a singly linked list kept in ascending time order. It is never replaced, so its time
	 * is the earliest valid time.
	 */
	private Section firstSection;
	
	/**
	 * One section of the {@link PiecewiseGrowthFunction}
	 */
	private class Section {
		
		/**
		 * At this time (until the next, valid section), the section is valid.
		 */
		public double time;
		
		/**
		 * The function which is used while this section is valid.
		 */
		public Function function;
		/**
		 * The next section after this section.
		 */
		public Section next;
		
		public Section(double time, Function f, Section next) {
			this.time = time;
			this.function = f;
			this.next = next;
		}

		@Override
		public String toString() {
			return "Section [Time: " + time + ", Function: " + function + "]";
		}
		
	}
	
	/**
	 * Create a new piecewise function.
	 * 
	 * @param time at this time the section starts to be valid
	 * @param f the function which will start at this time
	 */
	public PiecewiseGrowthFunction(double time, Function f) {
		// The list always holds at least this section.
		this.firstSection = new Section(time, f, null);
	}
	
	/**
	 * This function returns the time of the first section.
	 * 
	 * @return the time of the first section
	 */
	public double getFirstTimePoint() {
		return firstSection.time;
	}

	/**
	 * Add a new section.
	 * 
	 * @param time at which this section starts at tumor age t
	 * @param f the basis function for the new section
	 */
	public void addFunction(double time, Function f) {
		
		// New sections must start strictly after the first one, so the head never changes.
		if (time <= firstSection.time) {
			throw new IllegalArgumentException("The time must be bigger than the creation time " + firstSection.time +" but was " + time + ".");
		}
		
		if (f == null) {
			throw new IllegalArgumentException("The function must no be null");
		}
		
		// The new section is inserted after the last section with time <= time. For a duplicate
		// time, the newer section therefore shadows the older one in lookups.
		Section currentValidSection = findCurrentValidSection(time);
		
		// Create a new section with the function and link it correctly into the linked list
		Section newSection = new Section(time, f, currentValidSection.next);
		// The later sections are kept after the new one, so the list stays sorted.
		currentValidSection.next = newSection;
	
	}
	
	@Override
	public double f(double x) {
		// Find the section which is valid at this time
		Section s = findCurrentValidSection(x);
		// Call f(x) with that function and correct the x position according to the section start
		return s.function.f(x - s.time);
	}
	
	@Override
	public double f_FirstDerivation(double x) {
		// Find the section which is valid at this time
		Section s = findCurrentValidSection(x);
		// Call f_FirstDerivation(x) with that function and correct the x position according to the section start
		return s.function.f_FirstDerivation(x - s.time);
	}
	
	/**
	 * Get the section at the given time.
	 * 
	 * @param time Simulation time
	 * @return the valid function object at the given time
	 */
	public Function getCurrentValidFunction(double time) {
		return findCurrentValidSection(time).function;
	}

	/**
	 * Returns the time, at which the current valid section becomes valid.
	 * 
	 * @param time current Simulation time (between this time the current section is valid)  
	 * @return When is the current section becoming valid?
	 */
	public double getTimeOfCurrentValidSection(double time) {
		
		return findCurrentValidSection(time).time;
	}
	
	/**
	 * Returns the time, at which the next valid function starts. May not be called when there is no current valid section.
	 * 
	 * @param time current Simulation time (between this time the current section is valid)  
	 * @return When does the next section start to be valid?
	 */
	public double getTimeOfNextValidFunction(double time) throws NoNextSectionException {
		
		Section currentValidSection = findCurrentValidSection(time);
		 
		if (currentValidSection.next == null) {
			throw new NoNextSectionException("No next section avaliable for the current section: " + currentValidSection);
		}
		
		return currentValidSection.next.time;
	}
	
	/**
	 * Delete all following sections from this point.
	 * 
	 * <p>This deletes also the next section (if this is currently used)
	 * 
	 * @param time Simulation time from where all later createtd {@link Section}s will be deleted
	 */
	public void deleteAllFollowingSections(double time) {
		
		// The section valid at time stays; every section after it is unlinked.
		Section currentValidSection = findCurrentValidSection(time);
		// Set the next section to "null"
		currentValidSection.next = null;
	}
	
	
	/**
	 * Returns the current valid section.
	 * 
	 * @param time time
	 * @return the current valid function
	 */
	private Section findCurrentValidSection(double time) {
		
		// Times before the first section have no function.
		if (time < firstSection.time) {
			throw new IllegalArgumentException("There is no current valid section at the time " + time + ". The first section becomes valid at time " + firstSection.time + ".");
		}
		
		Section currentSection = firstSection;
		// The loop advances until the next section starts after time, or there is no next section.
		// The check above and the sorted order keep it from running past the end.
		while (!(currentSection.time <= time) || (currentSection.next != null && !(currentSection.next.time > time)) ) {
			// Go to next section
			currentSection = currentSection.next;
		}
		
		return currentSection;
	}
	
	@Override
	public String toString() {
		String s = "";
		Section cS = firstSection;
		// A do-while is used because the list is never empty.
		do {
			s += cS.time + ": " + cS.function + " - ";
		} while ((cS = cS.next) != null);
		
		return s;
	}

	@Override
    public int hashCode() {
	       final int prime = 3 * 7;
	       int result = 1;
	       Section cS = firstSection;
	       do {
	            long temp = Double.doubleToLongBits(cS.time);
	            result = prime * result + (int) (temp ^ (temp >>> 32));
	            // Times and functions are combined in list order, matching what equals compares.
	            result = prime * result + cS.function.hashCode();
	       } while ((cS = cS.next) != null);
	       return result;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		PiecewiseGrowthFunction other = (PiecewiseGrowthFunction) obj;
		
		Section cS = firstSection;
		Section otherCS = other.firstSection;
		// Both lists are walked in step. A differing time or function, or one list ending first,
		// gives false.
		while ((cS.time == otherCS.time) && cS.function.equals(otherCS.function)) {
			
			cS = cS.next;
			otherCS = otherCS.next;
			
			// Either both or none have to be null
			if ( (cS == null && otherCS != null) ||
				 (cS != null && otherCS == null) ) {
				return false;
			}
			
			// If both are null, then return "true"
			if (cS == null) {
				return true;
			}
		}
		
		
		
		return false;
	}
	
}
