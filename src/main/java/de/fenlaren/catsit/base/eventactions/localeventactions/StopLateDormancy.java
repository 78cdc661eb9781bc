/*
 * Clears the late-dormancy flag of any compartment, with no type check and without creating
 * events.
 */
package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.Compartment;

public class StopLateDormancy extends LocalEventAction {

  public StopLateDormancy() {
    super("stop late dormancy");
  }

  @Override
  public void execute(
    Compartment compartment,
    double currentTime
    ) {
    compartment.setInLateDormancy(false);
  }

  @Override
  public String toString() {
    return "StopLateDormancy [name=" + getName() + "]";
  }

}
