package de.fenlaren.catsit.machine.eventlists;

import de.fenlaren.catsit.base.Event;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class implements the iterator for the Henriksen event list
 */
public class HenriksenIterator implements Iterator<Event> {
  private HenriksenEventList.Entry entry;

  /**
   * Creates the iterator
   */
  public HenriksenIterator(HenriksenEventList henriksenList) {
    // Starts at the head dummy; next() moves to the first real event.
    entry=henriksenList.getFirstEntry();
  }

  /**
   * Return true if there are more elements
   */
  public boolean hasNext() {
    // Stops at the tail dummy's MAX_VALUE. It also stops at an entry whose right link nextEvent
    // has cleared.
    return entry.right!=null && entry.right.time!=HenriksenEventList.MAX_VALUE;
  }

  /**
   * Returns the next element if present
   */
  public Event next() {
    if(!hasNext()) throw new NoSuchElementException();
    entry=entry.right;
    return entry.event;
  }

  /**
   * Not implemented
   */
  public void remove(){throw new UnsupportedOperationException();}
}
