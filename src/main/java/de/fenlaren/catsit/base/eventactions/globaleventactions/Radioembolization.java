/*
 * Treats each discrete compartment whose host organ equals the treatment's treated organ, skipping
 * tumors below the treatment's minimum size. Survivors and the survival fraction go to the
 * inherited helper, which updates the cell count and deletes pending events. Equality and hashing
 * extend the parent's name-based versions with the treatment data.
 */
package de.fenlaren.catsit.base.eventactions.globaleventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.CompartmentInventory;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.treatments.RadioembolizationTreatment;

/**
 * Radioembolization of the metastases in the treated host organ.
 * 
 */
public class Radioembolization extends RadioTherapy {

    private RadioembolizationTreatment treatment;
    
    public Radioembolization(String name, RadioembolizationTreatment treatmentData) {
        super(name);
        
        treatment = treatmentData;
    }

    
    @Override
    public void execute(double currentTime) throws MetastaseException {
        
        for (Compartment compartment : CompartmentInventory.getCompartments()) {
            if (compartment instanceof DiscreteCompartment &&
                    compartment.getHostOrgan().equals(treatment.getTreatedOrgan()) ) {
                long numberOfCellsBeforeTreatment = compartment.getNumberOfCells(currentTime);
                
                // do not treat small tumors
                if (numberOfCellsBeforeTreatment < treatment.getMinSize()) {
                    // A compartment below the minimum keeps its cells and events unchanged.
                    continue;
                }
                
                long numberOfCellsAfterTreatment = treatment.computeNumberOfSurvivingCells(numberOfCellsBeforeTreatment);
                // Example: 2000 cells before and 0 after give a rate of 0.0, and the helper then
                // takes its zero-cell branch, clearing all events and dormancy flags.
                double survivalRate = ((double)numberOfCellsAfterTreatment) / numberOfCellsBeforeTreatment;
                handleDiscreteCompartment((DiscreteCompartment)compartment, numberOfCellsAfterTreatment, survivalRate);
            }
        }
    }


    @Override
    public String toString() {
        return "Radioembolization [name=" + getName() + ", treatmentData=" + treatment + "]";
    }
    
    @Override
    public int hashCode() {
        final int prime = 36;
        int result = super.hashCode();
        // The treatment's hash is mixed into the name-based parent hash, so a null treatment fails
        // here.
        result = prime * result + treatment.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // This cast cannot fail, because the parent's equals has already confirmed that both
        // objects have the same runtime class.
        Radioembolization other = (Radioembolization) obj;
        return treatment.equals(other.treatment);
    }
}
