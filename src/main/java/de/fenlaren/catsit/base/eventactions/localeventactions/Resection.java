package de.fenlaren.catsit.base.eventactions.localeventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.treatments.ResectionTreatment;

/**
 * An event with all relevant information to compute the residual tumor after the execution of the treatment.
 * The resection treatment keeps only the treatment's remnant fraction of cells in a discrete compartment.
 */
public class Resection extends LocalEventAction {

  private ResectionTreatment treatment;

  public Resection(String name, ResectionTreatment treatmentData) {
    super(name);
    this.treatment = treatmentData;
  }

  @Override
  public void execute(Compartment compartment, double currentTime) {
    if (compartment instanceof DiscreteCompartment) {
      DiscreteCompartment dc = (DiscreteCompartment) compartment;
      // The cast truncates: 7 cells with remnant 0.3 give 2.1, so 2 cells remain.
      long numberOfRemainingCells = ((long) (dc.getNumberOfCells(currentTime) * treatment.getRemnantFraction()));
      // With under one cell left the compartment is cleared: all events deleted and both dormancy
      // flags reset.
      if (numberOfRemainingCells < 1) {
        dc.setNumberOfCells(0);
        dc.deleteEvents(1.0);
        dc.setDormant(false);
        dc.setInLateDormancy(false);
      } else {
        dc.setNumberOfCells(numberOfRemainingCells);
        // The removed fraction of events matches the removed cells: remnant 0.3 deletes 0.7.
        dc.deleteEvents(1.0 - treatment.getRemnantFraction());
      }
    } else {
      throw new IllegalArgumentException("The resction event is only available for discrete compartments");
    }
  }

}
