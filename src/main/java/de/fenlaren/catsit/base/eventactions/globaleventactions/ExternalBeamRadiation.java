/*
 * Applies an external-beam treatment to every discrete primary-tumor compartment in the global
 * compartment inventory. For each one, it reads the cell count at the given time and asks the
 * treatment data how many cells survive. It then passes the survivors and the survival fraction to
 * the inherited helper, which sets the new count and deletes pending events. Compartments with no
 * cells are skipped, so the fraction is never computed with a zero divisor.
 */
package de.fenlaren.catsit.base.eventactions.globaleventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.CompartmentInventory;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.treatments.ExternalBeamTreatment;

/**
 * Radiation therapy with an external beam. Handles the radiation of the 
 * primary tumor.
 * 
 */
public class ExternalBeamRadiation extends RadioTherapy {

    private ExternalBeamTreatment treatment;
    
    public ExternalBeamRadiation(String name, ExternalBeamTreatment treatmentData) {
        super(name);
        
        treatment = treatmentData;
    }
    
  
    @Override
    public void execute(double currentTime) throws MetastaseException {
        
        for (Compartment compartment : CompartmentInventory.getCompartments()) {
            if (compartment.isPrimaryTumor() && compartment instanceof DiscreteCompartment) {
                long numberOfCellsBeforeTreatment = compartment.getNumberOfCells(currentTime);
                if (numberOfCellsBeforeTreatment == 0)
                    continue;
                long numberOfCellsAfterTreatment = treatment.computeNumberOfSurvivingCells(numberOfCellsBeforeTreatment);
                // Example: 1000 cells before and 250 after give a rate of 0.25, so the helper
                // deletes events with fraction 0.75.
                double survivalRate = ((double)numberOfCellsAfterTreatment) / numberOfCellsBeforeTreatment;
                handleDiscreteCompartment((DiscreteCompartment)compartment, numberOfCellsAfterTreatment, survivalRate);
            }
        }
    }
}
