package de.fenlaren.catsit.base.eventactions.globaleventactions;

import de.fenlaren.catsit.base.DiscreteCompartment;

/**
 * Parent class for all radio therapy methods. Provides support methods.
 * 
 */
public abstract class RadioTherapy extends GlobalEventAction {

    public RadioTherapy(String name) {
        super(name);
    }

    
    /**
     * Helper method for handling discrete compartments.
     * @param dc discrete compartment
     * @param numberOfCellsAfterTreatment number of cells in that compartment after treatment
     * @param survivalRate the relative number of cells that survived (0..1)
     */
    protected void handleDiscreteCompartment(DiscreteCompartment dc, long numberOfCellsAfterTreatment, double survivalRate) {
        
        // Fewer than one surviving cell empties the compartment and deletes all of its events.
        // Dormancy is cleared so an empty compartment is not left dormant.
        if (numberOfCellsAfterTreatment < 1) { // round down
            dc.setNumberOfCells(0);
            dc.deleteEvents(1.0);
            
            // just in case this compartment was already dormant
            dc.setDormant(false);
            dc.setInLateDormancy(false);
        } else {
            // The share of events deleted is the killed fraction, e.g. a survival rate of 0.3
            // passes 0.7.
            dc.setNumberOfCells(numberOfCellsAfterTreatment);
            dc.deleteEvents(1.0 - survivalRate);
        }
    }
}
