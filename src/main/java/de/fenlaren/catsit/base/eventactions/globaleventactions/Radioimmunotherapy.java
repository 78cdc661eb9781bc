package de.fenlaren.catsit.base.eventactions.globaleventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.CompartmentInventory;
import de.fenlaren.catsit.base.ContinuousCompartment;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.eventactions.localeventactions.AddCellToDiscreteCompartment;
import de.fenlaren.catsit.base.treatments.RadioimmunoTreatment;
import de.fenlaren.catsit.support.functions.Function;
import de.fenlaren.catsit.support.functions.chemo.BasicChemoFunction;

/**
 * Special therapy that needs information about all compartments to
 * determine the number of killed cells.
 * 
 */
public class Radioimmunotherapy extends RadioTherapy {

    /**
     * Every compartment is treated, and each compartment's survivors depend on the tumor burden
     * summed over all compartments.
     */
    private RadioimmunoTreatment treatment;
    
    public Radioimmunotherapy(String name, RadioimmunoTreatment treatmentData) {
        super(name);
        
        treatment = treatmentData;
    }
    
    @Override
    public void execute(double currentTime) throws MetastaseException {

        // Step 1: determine the total tumour burden
        long totalTumorBurden = 0;
        // The total is summed before any compartment changes, so every compartment is computed
        // against the same pre-treatment burden. The blood stream is always included here, even
        // when excluded from treatment below.
        for (Compartment compartment : CompartmentInventory.getCompartments()) {
            totalTumorBurden += compartment.getNumberOfCells(currentTime);
        }
        
        // Step 2: kill cells for all compartments
        for (Compartment compartment : CompartmentInventory.getCompartments()) {
            long numberOfCellsBeforeTreatment = compartment.getNumberOfCells(currentTime);
            // Skipping empty compartments keeps the survival rate below from dividing by zero.
            if (numberOfCellsBeforeTreatment == 0)
                continue;
            
            // Computed before the blood stream check, so the result is discarded for an excluded
            // blood stream.
            long numberOfCellsAfterTreatment = treatment.computeNumberOfSurvivingCells(
                    numberOfCellsBeforeTreatment, totalTumorBurden);
            
            if (compartment instanceof DiscreteCompartment) {
                // ignore the blood stream, if the excludeBloodStream option is true
                if (treatment.isExcludeBloodStream() && compartment.isBloodStream()) {
                    continue;
                }
                double survivalRate = ((double)numberOfCellsAfterTreatment) / numberOfCellsBeforeTreatment;
                handleDiscreteCompartment((DiscreteCompartment)compartment, numberOfCellsAfterTreatment, survivalRate);
            } else if (compartment instanceof ContinuousCompartment) {
                ContinuousCompartment cc = (ContinuousCompartment)compartment;
                
                // if treatment with chemotherapy is simulated before, we have to wait 
                // until the drug plasma level drops, in order not to have a chemo therapy
                // effect for radiation therapy.
                Function currentFunction = cc.getCurrentValidFunction(currentTime);
                // Radiation may only start after a chemo function's drug has decayed. Example: a
                // chemo function that started at 1000 minutes with a decay time of 2880 minutes
                // makes any call before 3880 minutes throw.
                if (currentFunction instanceof BasicChemoFunction) {
                    double timeOfDrugDecay = cc.getStartTimeOfCurrentValidFunction(currentTime) + 
                                                ((BasicChemoFunction)currentFunction).getTimeOfDrugDecay();
                    if (currentTime < timeOfDrugDecay) {
                        // This is unchecked, unlike the declared MetastaseException. Compartments
                        // treated earlier in this loop are already changed when it is thrown.
                        throw new IllegalStateException("An error occurred while simulation radiation therapy: " + 
                                "The interval between chemo therapy and radiation therapy is to short. " + 
                                "The drug concentration in the compartment with the id " + cc.getMyId() + 
                                " (" + getName() + " is still to high. Current time (d) = " + currentTime / 24.0 / 60.0 + 
                                " - time of drug " + "decay (d) = " + timeOfDrugDecay / 24.0 / 60.0 + "\n" + 
                                "The model is currently not able to simultaneously compute the effect of chemo " + 
                                "therapy and radiation therapy.");
                    }
                }
                
                // change tumour size
                if (numberOfCellsAfterTreatment < 1) { // round down
                    // Fewer than one survivor empties the compartment and removes all events.
                    // Dormancy flags are cleared so an empty compartment is not left dormant.
                    cc.updateTumorSize(currentTime, 0);
                    cc.deleteAllEvents();
                    // just in case this compartment was dormant
                    cc.setDormant(false);
                    cc.setInLateDormancy(false);
                } else {
                    // Dormant compartments get their dormancy size updated instead of their growth
                    // size.
                    if (cc.isDormant() || cc.isInLateDormancy()) {
                        cc.updateDormancySize(currentTime, numberOfCellsAfterTreatment);
                    } else {
                        cc.updateTumorSize(currentTime, numberOfCellsAfterTreatment);
                    }

                    // delete last intravasation event, because we
                    // have a new tumorburden and therefore need a new event time
                    AddCellToDiscreteCompartment intravasationEA = cc.deleteLastIntravasationEvent();
                    // schedule the next event starting from the last executed intravasation event
                    if (intravasationEA != null) {
                        // The intravasation event's timing depends on tumor burden, so the removed
                        // event is replaced. A new one is scheduled only if one was pending.
                        double timeOfLastExecutedItravasationEvent = intravasationEA
                                .getTimeOfLastExecutedEventAction();
                        // there was no event executed yet, so start from the creation time
                        if (timeOfLastExecutedItravasationEvent == -1.0) {
                            // A value of -1.0 marks that no intravasation event has run yet, so
                            // scheduling starts from the compartment's creation time.
                            cc.createNextEvent(cc.getCreationTime());
                        } else {
                            cc.createNextEvent(timeOfLastExecutedItravasationEvent);
                        }
                    }
                }
            } else {
                // Compartments must be discrete or continuous. Any other type aborts the treatment
                // after earlier compartments were already changed.
                throw new IllegalStateException("Unknown Compartment: " + compartment.getClass().getSimpleName());
            }
        }
    }


    @Override
    public String toString() {
        // Unlike Radioembolization, the name is not included.
        return "Radioimmunotherapy [treatmentData=" + treatment + "]";
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The treatment must not be null, since hashCode and equals call it directly.
        result = prime * result + treatment.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals already requires the exact same class, so the cast below cannot fail.
        if (!super.equals(obj)) {
            return false;
        }
        Radioimmunotherapy other = (Radioimmunotherapy) obj;
        return treatment.equals(other.treatment);
    }
}
