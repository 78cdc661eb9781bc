package de.fenlaren.catsit.machine.eventlists;

import de.fenlaren.catsit.base.Event;
import de.fenlaren.catsit.machine.EventList;
import de.fenlaren.catsit.machine.NoEventLeftException;

import java.util.Iterator;

/**
 * This event list is based on Henriksen's algorithm.
 */
public class HenriksenEventList extends EventList {
  
  /**
   * Sentinel times for the head and tail dummies. Every event time must lie strictly between them,
   * or the list order and the searches break.
   */
  protected final static double MIN_VALUE = -1e39;
  protected final static double MAX_VALUE = 1e39;

  /*
   * This implementation uses Binary Search Chains (a variant of 
   * Binary Search Trees). There is a vector indexing points to 
   * periodically certain Entry elements in a linked list (the
   * Binary Search Chain).
   * 
   * The next time events are the next Entry elements right in the
   * linked list. For some algorithms we need read access to all
   * events in the list (i.e. for lookup of the deadline). Therefore
   * some of the single linked list operations are actually implemented
   * as double linked list operations.
   */
  
  /**
   * The entry refers to the next time event, the event and the BST chain.
   */
  protected static class Entry {
    public Event event;
    public Entry left;
    public Entry right;
    public double time;
    // If this entry is an entry in the pointerVector, the pointerIndex stores
    // its index. If this entry is no entry in the pointerVector, the 
    // pointerIndex has a value of -1 (indicates this entry is not indexed).
    public int pointerIndex=-1;

    Entry(Event event, Entry left, Entry right, double time) {
      this.event=event;
      this.left=left;
      this.right=right;
      this.time=time;
    }
  }

  /**
   * The initial allocated length of the pointerVector
   */
  private static final int ARRAY_LENGTH_INIT=2;

  /**
   * The first pointer (root) of the BST chain
   * it points to a dummy element storing MIN_VALUE as time
   */
  private Entry firstEntry;

  /**
   * The last pointer of the BST chain
   * it points to a dummy element storing MAX_VALUE as time
   */
  private Entry lastEntry=new Entry(null,null,null,MAX_VALUE);

  /**
   * A vector of pointers to a BST chain elements
   */
  private Entry[] pointerVector;

  /**
   * The size of the pointervector actually used
   */
  private int vectSize;

  /**
   * The size of the pointervector allocated
   */
  private int arrayLength;

  private double deadLine;

  /**
   * Creates the event list
   */
  public HenriksenEventList() {
    // The head dummy links straight to the tail dummy. changeSize(1) fills slot 0 with firstEntry,
    // which is then replaced by the tail. Slot 0 keeps the tail because the tail's pointerIndex
    // stays -1.
    firstEntry=new Entry(null,null,lastEntry,MIN_VALUE);
    lastEntry.left=firstEntry;
    arrayLength=ARRAY_LENGTH_INIT;
    pointerVector=new Entry[arrayLength];
    changeSize(1);
    pointerVector[0]=lastEntry;
    this.deadLine=Double.MAX_VALUE;
  }

  /**
   * Sets the deadline; events later than it are not added
   */
  @Override
  public void setDeadline(double deadLine) {
    this.deadLine=deadLine;
  }

  @Override
  public boolean isEmpty() {
    // The list is empty when the head links straight to the tail dummy held in pointerVector[0].
    return firstEntry.right==pointerVector[0];
  }

  /**
   * Adds an event to the event list
   */
  @Override
  public void addEvent(Event event) {
    // Events later than the deadline are dropped without notice; an event exactly at the deadline
    // is kept.
    if(event.getTime()>deadLine) return;
    // findLeftEntry returns the last entry with time <= the event time. The new event therefore
    // goes after all equal-time events, so ties come out first in, first out.
    Entry leftEntry=findLeftEntry(event);
    Entry newEntry=new Entry(event,leftEntry,leftEntry.right, event.getTime());
    leftEntry.right.left=newEntry;
    leftEntry.right=newEntry;
  }

  /**
   * Deletes the next event in the list
   */
  @Override
  public Event nextEvent() throws NoEventLeftException {
		// shrink again 
  	if(pointerVector[vectSize/2].time<=firstEntry.right.time 
  	   && vectSize>2) {
  		changeSize(vectSize/2);
  	}
    Entry entry=firstEntry.right;
  	if (entry==pointerVector[0])
  		throw new NoEventLeftException();
  	// An indexed entry's slot is handed to the head dummy. Its MIN_VALUE keeps slot times falling
  	// with rising index.
  	if(entry.pointerIndex>=0) {
      // firstEntry can not be an index in the pointerVector
  		pointerVector[entry.pointerIndex]=firstEntry;
  		entry.pointerIndex=-1;
  	}
    // remove entry from linked list
    firstEntry.right=entry.right;
    entry.right.left=firstEntry;
    Event event=entry.event;
    // The removed entry keeps no links to the list or to the event.
    entry.right=null;
    entry.left=null;
    entry.event=null;
    return event;
  }

  /**
   * Sets a new array length for the pointerVector, called in findLeftEntry
   * when it is neccessary.
   * @param newVectSize The new vector size
   */
  private void changeSize (final int newVectSize) {
  	// Grows the array to exactly newVectSize, copying only the slots in use. Shrinking only lowers
  	// vectSize and keeps the array.
  	if (newVectSize>arrayLength) {
  		arrayLength=newVectSize;
  		Entry[] newEntryVec=new Entry[arrayLength];
    	for (int i=0; i<vectSize; i++) {
    		newEntryVec[i]=pointerVector[i];
    	}
    	pointerVector=newEntryVec;
  	}
    // Released slots let go of their entries, so none keeps the index of a slot it lost.
    for (int i=newVectSize; i<vectSize; i++) {
    	pointerVector[i].pointerIndex=-1;
    	pointerVector[i]=firstEntry;
    }
    // New slots point to the head dummy. Its MIN_VALUE ranks them as earliest, so the search never
    // starts there.
    for (int i=vectSize; i<newVectSize; i++) {
    	pointerVector[i]=firstEntry;
    }
    vectSize=newVectSize;
  }

  /**
   * Finds the index of the right position in the pointerVector,
   * starting from where the search within the BST chain should
   * start.
   * @param eventTime The time of the event which shall be searched for
   * @return The index in the pointerVector to start the search from
   */
  private int findIndex(double eventTime) {
    // Binary search over slots whose times fall as the index rises. vectSize is always a power of
    // two (1, then doubled or halved), so with 8 slots h starts at 4 and steps by 2 then 1.
    int h=vectSize/2;
    for(int i=vectSize/4; i>0; i/=2) {
      if(eventTime>=pointerVector[h].time) h-=i;
      else h+=i;
    }
    // Result is a slot with time greater than eventTime. Slot 0 (MAX_VALUE) guarantees h >= 0.
    if(eventTime>=pointerVector[h].time) h--;
    return h;
  }

  /**
   * Finds the entry left of the right the next time event
   * @param event The event which shall be searched for
   * @return The Entry that points to the event left of the next time event
   */
  private Entry findLeftEntry(Event event) {
    double evtime=event.getTime();
    int i=findIndex(evtime), count=0;
    // Walks left until time <= evtime; the head dummy's MIN_VALUE always stops the walk.
    Entry pos=pointerVector[i].left;
    while(pos.time>evtime) {
      // Every 4 steps the next slot is moved to the current position, so later searches walk at
      // most about 4 entries past a slot. The vector doubles when no slot is left.
      if(++count==4) {
      	if (i+1>=vectSize) {
      		changeSize(2*vectSize);
      	}
        ++i;
        count=0;
        pointerVector[i].pointerIndex=-1;
        // pointerVector[i] will be changed to pos, so we have to set the
        // pointerIndex of pos here
        pos.pointerIndex=i; 
        pointerVector[i]=pos;
      }
      pos=pos.left;
    }
    return pos;
  }

  /**
   * Returns an iterator for traversing the list of event. Note that this iterator
   * must *not* be used for event list modification, e.g. removal of elements.
   * In this case the behavior is undefined.
   * @return The iterator
   */
  public Iterator<Event> iterator() {
    return new HenriksenIterator(this);
  }

  /**
   * Removes an event from the EventQueue
   */
  @Override
  public Event removeEvent(Event event) {
    // Only equal times can match; times are compared exactly.
    Entry entry=findLeftEntry(event);
    // No event with time stamp event.getTime() is in the list
    if(entry.time!=event.getTime()) return null;
    // Check whether an event with identical time stamp and that is the same
    // except copies of itself is in the list
    if(!entry.event.sameAs(event)) {
      // Among equal-time events, the newest is checked first, then older ones in turn.
      do {
      	entry=entry.left;
      	// Check whether an event with identical time stamp and that is the same
      	// except copies of itself is in the list
      	if(entry.time!=event.getTime()) return null;
      } while(!(entry.event.sameAs(event)));
    }
    // An indexed entry passes its slot to its left neighbour. If that neighbour already has a
    // slot, the later slots shift down one, so no two slots point to the same entry.
    if (entry.pointerIndex>=0) { // A point for the vector is set
    	Entry replacement=entry.left;
    	if(replacement.pointerIndex>=0) { // The replacement is already pointed to
    		// For this reason the pointers above it are moved down by one
    		budgeUpPointerVector(replacement.pointerIndex);
    	}
    	pointerVector[entry.pointerIndex]=replacement;
    	// The head dummy takes the slot but stays unindexed, as in nextEvent.
    	if(replacement!=firstEntry) replacement.pointerIndex=entry.pointerIndex;
    	entry.pointerIndex=-1;
    }
    Entry left=entry.left;
    Entry right=entry.right;
    left.right=entry.right;
    right.left=entry.left;
    // for safety we release some resources here
    Event e=entry.event;
    entry.event=null;
    return e;
  }

  /**
   * Moves all pointers from the specified index on one position down;
   * the last position is set to the first entry.
   * @param foraboveReplPosIndex The index in the vector from which on the
   * pointers are moved down.
   */
  private void budgeUpPointerVector(final int foraboveReplPosIndex) {
  	// Shifts across the whole allocated array, not only the vectSize slots in use.
  	for (int i=foraboveReplPosIndex; i<pointerVector.length-1; i++) {
  		pointerVector[i]=pointerVector[i+1];
  		if(pointerVector[i]!=firstEntry) pointerVector[i].pointerIndex=i;
  	}
  	pointerVector[pointerVector.length-1]=firstEntry;
  	// firstEntry.pointerIndex shall remain -1
  }
  
  /**
   * Returns the first entry. It is needed by the iterator.
   * @return The first entry of the list.
   */
  protected Entry getFirstEntry() {
    return firstEntry;
  }


}
