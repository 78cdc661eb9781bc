package de.fenlaren.catsit.base;

import de.fenlaren.catsit.base.eventactions.localeventactions.AddCellToDiscreteCompartment;
import de.fenlaren.catsit.base.eventactions.localeventactions.StartLateDormancy;
import de.fenlaren.catsit.base.eventactions.localeventactions.StopDormancy;
import de.fenlaren.catsit.base.eventactions.localeventactions.StopLateDormancy;
import de.fenlaren.catsit.base.treatments.ChemoTreatment;
import de.fenlaren.catsit.base.treatments.ExternalBeamTreatment;
import de.fenlaren.catsit.base.treatments.RadiationTreatment;
import de.fenlaren.catsit.base.treatments.RadioembolizationTreatment;
import de.fenlaren.catsit.base.treatments.RadioimmunoTreatment;
import de.fenlaren.catsit.base.treatments.ResectionTreatment;
import de.fenlaren.catsit.base.treatments.TreatmentList;
import de.fenlaren.catsit.base.treatments.TreatmentList.TreatmentEntry;
import de.fenlaren.catsit.machine.AdaptiveIntegrationCalculator;
import de.fenlaren.catsit.machine.EventTimeCalculator;
import de.fenlaren.catsit.machine.TumorIsDeadException;
import de.fenlaren.catsit.support.SpecialMath;
import de.fenlaren.catsit.support.functions.ColonizationRate;
import de.fenlaren.catsit.support.functions.ConstantFunction;
import de.fenlaren.catsit.support.functions.Function;
import de.fenlaren.catsit.support.functions.FunctionUtil;
import de.fenlaren.catsit.support.functions.PiecewiseGrowthFunction;
import de.fenlaren.catsit.support.functions.chemo.BasicChemoFunction;

/**
 * A {@link ContinuousCompartment} is a tumor compartment with a large number of
 * cells. Therefore a continuous growth function describes its growth.
 * 
 */
public class ContinuousCompartment extends Compartment {

    /*
     * ATTRIBUTES
     */

    /**
     * In case of a primary tumor, this is the growth function {@code g(t)}
     * defining the number of cells over time. In the case of a metastasis, the
     * growth function {@code g(t)} resembles the number of cells over time in
     * the compartment. Due to dormancy the growth function of a metastasis is
     * calculated dynamically during the simulation. It always describes the
     * growth curve of the actual cell number. That means that if a compartment
     * {@code X} is dormant at time {@code t1} until {@code t2}, these time
     * points are noted in this growth function and within the interval
     * {@code [t1,t2]} the function is constant with the value {@code g(t1)} .
     * If the compartment is not dormant the function is dynamically generated.
     * 
     * @see PiecewiseGrowthFunction
     */
    private PiecewiseGrowthFunction growthFunction;

    /**
     * The originally given growth function {@code g (t)} defining the number of
     * cells over time. Used in initialization processes and defines the
     * starting point of the compartment.
     */
    private Function initialStatedGrowthFunction;

    /**
     * The colonization rate describes the number of cells that leave this
     * compartment through a infinitesimally small opening over time.
     */
    private ColonizationRate colonizationRate;

    /**
     * Instance of an event time calculator needed to compute the next
     * colonization event.
     */
    private EventTimeCalculator eventTimeCalculator;

    /**
     * Instance of an event action needed to add a cell to the blood stream in
     * the event of a colonization event.
     */
    private AddCellToDiscreteCompartment addCellToBloodStream;

    // point in time at which the late dormancy phase starts
    private double lateDormancyStartTime;

    /**
     * Creates a continuous compartment with the given parameters. It validates
     * the parameter, creates event, and fills the growth function with
     * piecewise definitions on treatments and dormancy phases.
     * 
     * @param creationTime
     *            time of the compartment's creation
     * @param name
     *            name of the compartment
     * @param hostOrgan
     *            the organ in which the compartment is located
     * @param initialGrowthFunction
     *            the growth function describing the growth of the compartment.
     * @param colonizationRate
     *            the colonization rate describing the number of cells that
     *            leave this compartment through a infinitesimally small opening
     *            over time.
     * @param isPrimaryTumor
     *            indicates if the new compartment is a primary tumor compartment
     * @throws MetastaseException
     */
    public ContinuousCompartment(final double creationTime, final String name,
            final HostOrgan hostOrgan, final Function initialGrowthFunction,
            final ColonizationRate colonizationRate,
            final boolean isPrimaryTumor) throws MetastaseException {
        // call the super class constructor
        super(name, hostOrgan, isPrimaryTumor);

        // initialization of all relevant attributes
        initialStatedGrowthFunction = FunctionUtil
                .convertToMinutes(initialGrowthFunction);
        // Both conversions must come before buildPiecewiseGrowthFunction, which reads
        // initialStatedGrowthFunction.
        this.colonizationRate = FunctionUtil
                .convertToMinutes(colonizationRate);

        // Creates a new PiecewiseGrowthFunction for this compartment. It
        // automatically sets the dormancy periods.
        buildPiecewiseGrowthFunction(creationTime);

        // add the PiecewiseGrowthFunction to the colonization rate
        // to compute the dynamic behavior of the colonization rate
        if (colonizationRate != null) {
            // This must follow buildPiecewiseGrowthFunction, which assigns growthFunction. Later
            // updates change this same object in place and never reassign it.
            this.colonizationRate.setGrowthFunction(growthFunction);
        }

        // tell the eventAction which compartment it belongs to
        addCellToBloodStream = new AddCellToDiscreteCompartment(
                "addCellToBloodStream", this);
    }

    /**
     * Calls the normal constructor and marks this compartment as non-primary
     * 
     * @param creationTime
     *            time of the compartment's creation
     * @param name
     *            name of the compartment
     * @param hostOrgan
     *            the organ in which the compartment is located
     * @param initialGrowthFunction
     *            the growth function describing the growth of the compartment.
     * @param colonizationRate
     *            the colonization rate describing the number of cells that
     *            leave this compartment through a infinitesimally small opening
     *            over time.
     * @throws MetastaseException
     */
    public ContinuousCompartment(final double creationTime, final String name,
            final HostOrgan hostOrgan, final Function initialGrowthFunction,
            final ColonizationRate colonizationRate)
            throws MetastaseException {
        // Compartments built through this constructor are never primary tumors.
        this(creationTime, name, hostOrgan, initialGrowthFunction,
                colonizationRate, false);
    }

    /*
     * METHODS
     */

    @Override
    public long getNumberOfCells(final double currentTime) {
        // The curve is continuous, so the count is rounded to whole cells.
        return SpecialMath.round(growthFunction.f(currentTime));
    }

    @Override
    public void createFirstEvent(final double time) {
        // The first event is created the same way as every later one.
        createNextEvent(time);
    }

    /**
     * Creates a new colonization event for this compartment and adds it to the
     * main event queue.
     * 
     * @param time
     *            in minutes, defines the point in time when the event was
     *            created
     */
    @Override
    public void createNextEvent(final double time) {
        // events are only created if the compartment is not dormant; in late dormancy they go on
        if (!isDormant()) {

            // make sure that there is really a colonization going on from
            // this tumor
            if (colonizationRate == null) {
                // Without a colonization rate no event is queued, so this compartment never seeds
                // cells.
                return;
            }

            // If there is an active colonization rate but no time calculator
            // only useful for a large number of cells - we create one.
            if (eventTimeCalculator == null) {

                // Created once on first need and reused for every later colonization event.
                eventTimeCalculator = new AdaptiveIntegrationCalculator(
                        colonizationRate);

            }

            // the time between the current time step and possible next event
            double eventTime;

            // try to compute the time of an next event
            try {

                // The returned value is used as the new event's time.
                eventTime = eventTimeCalculator.computeTimeToNextEvent(time);

                // there was an tumor dead exception thrown. Nothing to do here
            } catch (TumorIsDeadException e) {

                // No event is queued, so the chain of colonization events from this compartment
                // ends here.
                return;

            }

            // At which time the event was created.
            addCellToBloodStream.setTimeOfLastExecutedEventAction(time);

            // create a new local event
            final Event e = new LocalEvent(addCellToBloodStream, eventTime,
                    getSuccessor());

            // add the event to the main event list
            getEventList().addEvent(e);

        }
        // no events may be created during a dormancy phase
        else {
            // Callers must check the dormancy flag before asking for an event.
            throw new IllegalStateException(
                    "No new event should be created while in dormancy phase.");
        }

    }

    /**
     * Updates the number of cells during dormancy phase after a treatment. The
     * given cell number is used as new time independent size of the constant
     * function describing the number of cell during the full dormancy phase.
     * The growth function is not changed at all, just the value of the
     * independent constant part in the time interval of the dormancy.
     * <p>
     * Needed special handling to update the growth function after a treatment
     * during the dormancy phase. <br>
     * <b>Attention! Replaces the whole growth function of the compartment, all
     * function parts overlapping changed values are re-computed</b>
     * <ul>
     * <li>Remember the start time of the next valid function
     * <li>Add a constant function with the updated value
     * <li>Delete all other parts of the growth function.
     * <li>Add the standard growth function of the compartment
     * </ul>
     * 
     * @param time
     *            when the treatment took place
     * @param numberOfCellsAfterTreatment
     *            number of cell after the treatment
     * @throws MetastaseException
     */
    public void updateDormancySize(final double time,
            final long numberOfCellsAfterTreatment) throws MetastaseException {

        // update only if the compartment is really in dormancy phase
        if (!(growthFunction
                .getCurrentValidFunction(time) instanceof ConstantFunction)) {
            // Dormancy is represented as a ConstantFunction section. The steps below need the
            // start of the following section, which is read before everything after time is
            // deleted; reading it afterwards would find it gone.
            throw new MetastaseException(
                    "You tried to update the dormancy size but the compartment is not dormant at time "
                            + time + "!");
        }
        // get the new time of next valid function
        // remember it before applying the new size to the compartment
        final double nextFunctionTime = growthFunction
                .getTimeOfNextValidFunction(time);

        // Adds a constant function to the exisiting growth function.
        // Starting at the set dormancy duration with the given number of
        // cells. This will create the new function part for the dormancy.
        growthFunction.addFunction(time,
                new ConstantFunction(numberOfCellsAfterTreatment));

        // Cleans the growth function and deletes all growth function parts
        // that are currently valid after given time.
        // That will especially delete the old dormancy function.
        growthFunction.deleteAllFollowingSections(time);

        // adds the copied growth standard function will all values but the
        // start size updated with the new value to the growth function.
        growthFunction.addFunction(nextFunctionTime,
                FunctionUtil.copyGrowthFunctionWithNewStartSize(
                        initialStatedGrowthFunction, numberOfCellsAfterTreatment));

        // udpate all other treatments, because the growth function
        // of the compartment has already been deleted en recreated
        // - all other old treatments will be lost
        buildTreatments(time, getCreationTime());

    }
    
    
    /**
     * Updates the number of cells of the compartment after a treatment and
     * rebuilds the following parts of the growth function.
     * 
     * @param time
     *            when the treatment took place
     * @param numberOfCellsAfterTreatment
     *            number of cells after the treatment
     * @throws MetastaseException 
     */
    public void updateTumorSize(final double time, final long numberOfCellsAfterTreatment)
            throws MetastaseException {
        
        // tumor is excised
        if (numberOfCellsAfterTreatment == 0) {
            
            // Excision: the curve is zero from time on and all later sections are deleted.
            // Treatments and late dormancy are not rebuilt, since nothing grows any more.
            growthFunction.addFunction(time, new ConstantFunction(0.0));
            
            // Cleans the growth function and deletes all growth function parts
            // that are currently valid after given time.
            // That will especially delete the old dormancy function.
            growthFunction.deleteAllFollowingSections(time);
            
            
        } else {
            // adds the copied growth standard function with all values but the
            // start size updated with the new value to the growth function.
            growthFunction.addFunction(time,
                    FunctionUtil.copyGrowthFunctionWithNewStartSize(
                            initialStatedGrowthFunction, numberOfCellsAfterTreatment));
            
            // Cleans the growth function and deletes all growth function parts
            // that are currently valid after given time.
            // That will especially delete the old dormancy function.
            growthFunction.deleteAllFollowingSections(time);
            
            // rebuild all treatments, because the growth function
            // of the compartment has already been deleted en recreated
            // - all other old treatments will be lost
            buildTreatments(time, getCreationTime());

            // perhaps build the late dormancy phase again
            final HostOrgan hostOrgan = getHostOrgan();

            if (hostOrgan.hasLateDormancy()) {
                
                // The late dormancy sections were removed by the delete above only if they started
                // after time. In that case they are rebuilt from the new curve, and the treatments
                // after the new start, which addLateDormancy deleted, are reapplied.
                if (lateDormancyStartTime > time) {
                    // The start and stop events of the old window are dropped, since the window
                    // moves with the rebuilt curve.
                    for (Event e : getEventList()) {
                        if (e instanceof LocalEvent && ((LocalEvent) e).getCompartment().sameAs(this)
                                && (((LocalEvent) e).getEventAction() instanceof StartLateDormancy
                                        || ((LocalEvent) e).getEventAction() instanceof StopLateDormancy)) {
                            getEventList().removeEvent(e);
                        }
                    }
                    // The search starts again from creation time, so the start time is recomputed
                    // on the rebuilt curve. A new pair of start and stop events is also queued.
                    addLateDormancy(getCreationTime());
                    buildTreatments(lateDormancyStartTime, getCreationTime());
                }                
            }            
        }        
    }
    

    /**
     * Creates a new PiecewiseGrowthFunction for this compartment. It
     * automatically sets the dormancy periods, as far as they are defined for
     * the host organ of the compartment. If the compartment is currently in a
     * dormancy phase it creates and returns a constant function up to the given
     * duration and afterwards adds the standard function from the compartment.
     * 
     * @param creationTime
     *            time when the compartment is created
     * @throws MetastaseException 
     */
    private void buildPiecewiseGrowthFunction(final double creationTime) throws MetastaseException {

        // Both branches below assign a new function, so no section survives from an earlier state.
        growthFunction = null;

        // check if time-dependent dormancy phase is defined for the host organ.
        if (getHostOrgan().hasDormancy()) {

            final double dormancyDuration = getHostOrgan().computeDormancyTime();

            // The dormant size is the initial function at its own origin, rounded to whole cells.
            // It stays constant until dormancy ends.
            final long startSize = SpecialMath.round(initialStatedGrowthFunction
                    .f(0d));

            // create new piecewise growthFunction
            growthFunction = new PiecewiseGrowthFunction(creationTime,
                    new ConstantFunction(startSize));

            // Growth resumes with the initially stated function exactly when the StopDormancy
            // event below fires, so the dormant flag and the curve change together.
            growthFunction.addFunction(creationTime + dormancyDuration,
                    initialStatedGrowthFunction);

            // start actual dormancy phase now.
            setDormant(true);
            
            // add an event that stops the dormancy phase after the dormancy duration
            final LocalEvent stopDormancyEvent = new LocalEvent(new StopDormancy(), creationTime + dormancyDuration, this);
            
            getEventList().addEvent(stopDormancyEvent);

        } else { // no dormancy during early phase

            /* 
             * Check if the newly created compartment is remaining in the area of
             * influence of the last chemo-use. That means at the time of generation,
             * it will be (at least partly) affected by active chemotherapeutical agents.
             * In that case, the growth function shall be adapted meaningfully.
             * 
             */ 
            Function firstGrowthFunction = checkLastChemoCycleInfluence(creationTime);
            
            
            // create a new piecewise growth function for this compartment.
            growthFunction = new PiecewiseGrowthFunction(creationTime,
                    firstGrowthFunction);
            
             // There is no standard early dormancy phase defined.
            // Just build the function for the following growth phases of the compartment.
        }

        // check if treatments influence the compartments growth
        buildTreatments(creationTime, creationTime);

        // at last check, if there is a late dormancy defined for the host organ

        if (getHostOrgan().hasLateDormancy()) {
            // Late dormancy is placed after the treatments, so its start time is found on the
            // treated curve. addLateDormancy deletes every section after that start, so treatments
            // from then on are applied again on the next line.
            addLateDormancy(creationTime);
            
            buildTreatments(lateDormancyStartTime, creationTime);
        }
    }

    
    /**
     * Determines the first growth function of a compartment created without
     * early dormancy, taking a still active chemo drug into account.
     * 
     * @param creationTime
     *            time when the compartment is created
     * @return a chemo function if the last chemo treatment before creation is
     *         still active, otherwise the initially stated growth function
     */
    private Function checkLastChemoCycleInfluence(final double creationTime) {
    
        Function firstGrowthFunction;
        final TreatmentList treatmentList = TreatmentList.getInstance();
        
        TreatmentEntry lastChemoBeforeCreation = null;
        
        // check if a compartment should be created under the influcence of an active drug
        for (TreatmentEntry treatmentEntry: treatmentList) {
            
            // Only chemo strictly before creation is checked here. A chemo at exactly creationTime
            // is applied by buildTreatments, which skips only entries before its start time. The
            // last match in iteration order wins.
            if (treatmentEntry.time < creationTime) {
                
                if (treatmentEntry.treatment instanceof ChemoTreatment) {
                    lastChemoBeforeCreation = treatmentEntry;
                }                
            }
        }
        
        if (lastChemoBeforeCreation != null) {
            
            final ChemoTreatment chemoTreatment = (ChemoTreatment) lastChemoBeforeCreation.treatment;
            
            // chemo treatment can have an effect on the new compartment, check if still "active"
            
            final double decayTime = Math.log(0.01) / (-1 * chemoTreatment.getDrugDecayRate());
            
            final double delay = creationTime - lastChemoBeforeCreation.time;
            
            // The drug counts as active until its concentration falls to 1% under exponential
            // decay, which takes ln(0.01) / -k. Example: k = 0.001 per minute gives about 4605
            // minutes. A chemo given 3000 minutes before creation is still active; one given 5000
            // minutes before is not.
            if (decayTime > delay) {
                
                // The chemo function is requested for a single cell, not for the compartment's
                // start size.
                BasicChemoFunction chemoFunction = chemoTreatment.getChemoFunction(initialStatedGrowthFunction, 1L);
                
                // The delay is the time since the drug was given. Example: chemo at 5000 and
                // creation at 6000 gives 1000.
                chemoFunction.setDelay(delay);
                
                firstGrowthFunction = chemoFunction;
                
            } else {
                
                // Decay time for the drug is over, tumor can't be influence. 
                // Just use the growth function initially given by the compartment.
                firstGrowthFunction = initialStatedGrowthFunction;
            }
       
        // There are no chemotherapies before creation date, don't consider any chemo. functions.
        } else {      
            firstGrowthFunction = initialStatedGrowthFunction;
        }
        
        return firstGrowthFunction;
    }


    /**
     * Adds a window of late dormancy to the compartment. 
     * 
     * @param creationTime
     *            time when the compartment is created
     * @throws MetastaseException 
     */
    private void addLateDormancy(final double creationTime) throws MetastaseException {
        
        // find the point in time when the function
        // g(t) = size of the compartment (dependent on the late dormancy size) 
        lateDormancyStartTime = findStartTimeForLateDormancy(creationTime);
        
        // The constant runs from the start time for the late dormancy duration. The delete on the
        // next line removes older growth and treatment sections after that start.
        growthFunction.addFunction(lateDormancyStartTime, new ConstantFunction(getLateDormancyStartSize()));
        
        growthFunction.deleteAllFollowingSections(lateDormancyStartTime);
        
        // After late dormancy, growth restarts from the late dormancy size using the initially
        // stated function.
        growthFunction.addFunction(lateDormancyStartTime + getLateDormancyDuration(), 
                FunctionUtil.copyGrowthFunctionWithNewStartSize(
                initialStatedGrowthFunction, getLateDormancyStartSize()));
        
        // The start and stop events are queued at the same times as the section changes, so the
        // dormancy flags and the curve stay in step.
        final LocalEvent startLateDormancy = new LocalEvent(new StartLateDormancy(), lateDormancyStartTime, this);
        final LocalEvent stopLateDormancy = new LocalEvent(new StopLateDormancy(), lateDormancyStartTime + getLateDormancyDuration(), this);
        
        getEventList().addEvent(startLateDormancy);
        getEventList().addEvent(stopLateDormancy);
    }
    
    
    /**
     * Find the point in time when the number of cells of the compartment is equal to the
     * late dormancy start size. This value has to be >= the compartment size at creation time.
     *     
     * @param creationTime
     *            time when the compartment is created
     * @return the start time of the late dormancy phase
     * @throws MetastaseException 
     */
    private double findStartTimeForLateDormancy(final double creationTime) throws MetastaseException {
        
        final double size = getLateDormancyStartSize();
        
        // Precondition: the late dormancy size must not be below the size at creation, because the
        // search below only moves forward from creationTime.
        if (size < growthFunction.f(creationTime)) {
            throw new MetastaseException("The start size of the late dormancy phase (" + size 
                    + " cells) is smaller than the start size of "
                    + "the compartment (" + growthFunction.f(creationTime) + ").");
        }
        
        // Search forward from creationTime in steps of 1 while the curve is below size. On each
        // overshoot, halve the step and move back. Example with the crossing at 3.3: t = 1, 2, 3,
        // 4 (above), then 3.5 (above, step 0.5), 3.25 (below, step 0.25), 3.5, 3.375, 3.3125, and
        // so on, closing in on 3.3.
        double time = creationTime;
        double step = 1.0;
        
        // The loop ends when the curve comes within 1e-10 cells of size, or when the step is too
        // small to move time, as for sizes in the millions. It needs the curve to reach size at or
        // after creationTime.
        while (Math.abs(size - growthFunction.f(time)) > 1e-10 && time + step != time) {
            if (size - growthFunction.f(time) > 0) {
                time += step;
            } else {
                step /= 2.0;
                time -= step;
            }
            
        }
        return time;
    }

    /**
     * Traverses the list of treatments and update the other
     * growth functions according to them.
     * 
     * @param time start point in time of the searching range on the growth function.
     * @param creationTime of the current compartment
     * @throws MetastaseException 
     */
    private void buildTreatments(final double time, final double creationTime) throws MetastaseException {

        // get the current list of treatments.
        final TreatmentList treatmentList = TreatmentList.getInstance();

        for (TreatmentEntry treatmentEntry : treatmentList) {

            // radioimmuno treatments are not handled here
            if (treatmentEntry.treatment instanceof RadioimmunoTreatment) {
                continue;
            }

            // As long the treatment lies in the past, ignore it continue with
            // the next treatment.
            double treatmentTime = treatmentEntry.time;

            // Only treatments strictly before time are skipped, so a treatment exactly at time is
            // applied.
            if ((treatmentTime - time) < 0) {
                continue;
            }

            // get the actual number of cells at the point in time of the
            // treatment.
            long numberOfCellsBeforeTreatment = SpecialMath
                    .round(growthFunction.f(treatmentTime));

            // stop calculating growth function once again if the compartment
            // dies in this function 
            if (numberOfCellsBeforeTreatment == 0) {
                // The rounded count is 0, so the compartment is already extinct at this treatment.
                // No later treatment can change the curve.
                return;
            }

            if (treatmentEntry.treatment instanceof ResectionTreatment
                    && isPrimaryTumor()) {

                final ResectionTreatment rt = (ResectionTreatment) treatmentEntry.treatment;

                // remnant fraction is 0%
                // and the updated tumor function is 0
                if (rt.getRemnantFraction() == 0.0) {
                    
                    // With no remnant the curve is zero from the resection on. Later sections are
                    // deleted, and the return keeps later treatments from acting on a dead tumor.
                    growthFunction.addFunction(treatmentTime, new ConstantFunction(0.0));
                    
                    // Cleans the growth function and deletes all growth function parts
                    // that are currently valid after given time.
                    // That will especially delete the old dormancy function.
                    growthFunction.deleteAllFollowingSections(treatmentTime);
                    return;

                } else {
                    // remnant fraction is given, but is > 0%
                    // update tumor size with given remnant size.
                    long numberOfRemainingCells = (long) (numberOfCellsBeforeTreatment * rt
                            .getRemnantFraction());

                    // The remnant count is truncated toward zero. Example: 999 cells with fraction
                    // 0.5 gives 499.5, stored as 499. Regrowth restarts from this count with the
                    // initially stated growth function.
                    growthFunction.addFunction(treatmentTime, 
                            FunctionUtil.copyGrowthFunctionWithNewStartSize(
                                    initialStatedGrowthFunction, numberOfRemainingCells));
                }
                
                continue;

            } else if (treatmentEntry.treatment instanceof RadiationTreatment) {

                Function currentFunction = growthFunction
                        .getCurrentValidFunction(treatmentTime);
                
                double currentFunctionStartTime = growthFunction.getTimeOfCurrentValidSection(treatmentTime);
                
                // The compartment may be under the influence of an active drug.
                if (currentFunction instanceof BasicChemoFunction) {
                    
                    // The chemo section's drug decay time is counted from that section's start,
                    // not from the radiation time.
                    final double timeOfDrugDecay = currentFunctionStartTime + 
                            ((BasicChemoFunction) currentFunction).getTimeOfDrugDecay();

                    // if true, the drug concentration at the current time is still too high.
                    if (treatmentTime < timeOfDrugDecay) {
                        
                        // Radiation during a chemo section before its drug has decayed is rejected
                        // rather than combined with the chemo effect.
                        throw new MetastaseException("An error occurred while computing radiation therapy: "
                                + "The interval between chemo therapy and radiation therapy is to short. "
                                + "The drug concentration in the compartment with the id " + getMyId() 
                                + " (" + getName() + " is still to high. Current time (d) = " 
                                + (treatmentTime / 24 / 60) + " - time of drug decay (d) = " 
                                + (timeOfDrugDecay / 24 / 60) + "\n"
                                + "The model is currently not able to simultaneously compute "
                                + "the effect of chemo therapy and radiation therapy.");                        
                    }
                }
                
                // -1 means no survivor count was computed. The check below turns it into an
                // exception if neither radiation subtype matched.
                long numberOfCellsAfterTreatment = -1; 
                       
                // if the treatment is a external beam treatment
                if (treatmentEntry.treatment instanceof ExternalBeamTreatment ) {                    
                                        
                    // only affect primary tumor by ExternalBeamTreatments
                    if (!isPrimaryTumor()) {
                        // External beam radiation only reaches the primary tumor; metastases keep
                        // their curve.
                        continue;
                    }
                    
                    final ExternalBeamTreatment ebt = (ExternalBeamTreatment) treatmentEntry.treatment;
                    
                    numberOfCellsAfterTreatment = ebt.computeNumberOfSurvivingCells(numberOfCellsBeforeTreatment);                
                    
                } else if (treatmentEntry.treatment instanceof RadioembolizationTreatment) {

                    final RadioembolizationTreatment ret = (RadioembolizationTreatment) treatmentEntry.treatment;
                    
                    // if tumors are in the right location and of right size they will be treated
                    if (getHostOrgan().equals(ret.getTreatedOrgan())         // right location
                            && (numberOfCellsBeforeTreatment >= ret.getMinSize())) { // right size
                        
                        numberOfCellsAfterTreatment = ret.computeNumberOfSurvivingCells(numberOfCellsBeforeTreatment);
                        
                    } else { // else the tumor function remains unchanged, continue with next treatment
                        continue;
                    }
                    
                }
                                
                if (numberOfCellsAfterTreatment != -1) {
                    
                    // tumor size is too small, the tumor dies and the function is zero.
                    if (numberOfCellsAfterTreatment < 1) {

                        // Fewer than one surviving cell kills the tumor. The curve is zero from
                        // the treatment on and no further treatment is applied.
                        growthFunction.addFunction(treatmentTime, new ConstantFunction(0.0));
                        
                        // Cleans the growth function and deletes all growth function parts
                        // that are currently valid after given time.
                        // That will especially delete the old dormancy function.
                        growthFunction.deleteAllFollowingSections(treatmentTime);
                        return;
                    
                    } else if (currentFunction instanceof ConstantFunction) {

                        // get the time when the next valid section of the growth function
                        // takes place
                        double nextFunctionTime = growthFunction.getTimeOfNextValidFunction(treatmentTime);

                        // Adds a constant function to the exisiting growth function.
                        // Starting at the set dormancy duration with the given number of
                        // cells. This will create the new function part for the dormancy.
                        growthFunction.addFunction(treatmentTime,
                                new ConstantFunction(numberOfCellsAfterTreatment));

                        // Cleans the growth function and deletes all growth function parts
                        // that are currently valid after given time.
                        // That will especially delete the old dormancy function.
                        growthFunction.deleteAllFollowingSections(treatmentTime);

                        // adds the copied growth standard function will all values but the
                        // start size updated with the new value to the growth function.
                        growthFunction.addFunction(nextFunctionTime,
                                FunctionUtil.copyGrowthFunctionWithNewStartSize(
                                initialStatedGrowthFunction, numberOfCellsAfterTreatment));
                    
                    } else {
                        // Outside dormancy regrowth starts at once from the surviving count.
                        // Unlike the dormancy branch, later sections are not deleted here.
                        growthFunction.addFunction(treatmentTime,
                                FunctionUtil.copyGrowthFunctionWithNewStartSize(
                                initialStatedGrowthFunction, numberOfCellsAfterTreatment));                        
                    }
                } else {
                    throw new MetastaseException("An error occured while calculating the number of surving cells after the radiation therapy.");
                }
                
            } else if (treatmentEntry.treatment instanceof ChemoTreatment) {
                    
                final ChemoTreatment ct = (ChemoTreatment) treatmentEntry.treatment;

                // get the chemo function for the current number of cells in the compartment.
                BasicChemoFunction chemoFunction = ct.getChemoFunction(
                        initialStatedGrowthFunction, numberOfCellsBeforeTreatment);

                // null means the chemo treatment has no model for this kind of growth function.
                if (chemoFunction == null) {
                    throw new MetastaseException("No corresponding chemo therapy availabe for the given growth function: "
                            + initialStatedGrowthFunction);
                }
                
                // special handling if the compartment is in a dormancy phase at treatment time
                if (growthFunction.getCurrentValidFunction(treatmentTime) instanceof ConstantFunction) {
                    
                    // The end of dormancy is the start of the section that follows the constant
                    // one.
                    double dormancyEndTime = growthFunction.getTimeOfNextValidFunction(treatmentTime);
                               
                    final double timeOfDrugDecay = treatmentTime + chemoFunction.getTimeOfDrugDecay();
                    
                    // just skip the use of an chemotherapy if the drug is decayed before the dormancy ends
                    if (timeOfDrugDecay < dormancyEndTime) {
                        // A drug that has decayed before dormancy ends has no effect on this
                        // compartment.
                        continue;
                    }
                    
                    // if the drug at this treatment is still "active" for some time during a
                    // dormancy phase the delay before the decline of the number of cells
                    // has to be set into the chemo function.
                    chemoFunction.setDelay(dormancyEndTime - treatmentTime);
                    
                    // dormancy phase
                    // present chemo function needs to be influenced to be set inactive
                    // when the dormancy phase finally ends
                    growthFunction.deleteAllFollowingSections(treatmentTime);
                    // All sections after the treatment are replaced by the chemo function starting
                    // when dormancy ends. This includes the regrowth section that followed the
                    // dormancy. The dormancy itself stays constant.
                    growthFunction.addFunction(dormancyEndTime, chemoFunction);       
                } else {
                    growthFunction.addFunction(treatmentTime, chemoFunction);
                }

                // Needed special handling for the last treatment
                // iff the minimum of the growth function is smaller than 1,
                // then the tumor will die and has no longer a growth function.
                Double t_min = chemoFunction.getMinimum();
                
                // If there is a minimum
                if (t_min != null) {
                    
                    // If the minimum is locate behind the next treatment 
                    // then we need not consider it here.
                    final Double t_min_global = treatmentTime + t_min;
                    
                    // The minimum is checked only if it comes before the next treatment, or if
                    // there is none. Example: treatment at 10000 with t_min 3000 gives 13000,
                    // which is ignored when the next treatment is at 12000.
                    if (treatmentEntry.next == null || 
                            t_min_global < treatmentEntry.next.time) {

                        // If less then 1 cell remains in the minimum the size
                        // is set to zero and the adaption of the compartment is aborted.
                        if (chemoFunction.f(t_min) < 1) {

                            // The curve is zeroed from the treatment time, not from the minimum,
                            // and no later treatment is applied.
                            growthFunction.addFunction(treatmentTime,
                                    new ConstantFunction(0.0));

                            // Cleans the growth function and deletes all growth function parts
                            // that are currently valid after given time.
                            // That will especially delete the old dormancy function.
                            growthFunction.deleteAllFollowingSections(treatmentTime);
                            return;
                        }
                    }
                }   
            } 
        }
    }

    /*
     * GETTER AND SETTER
     */

    // //////////////////////////////////////////////////////////////////////

    /**
     * Gets the time the compartment was created.
     * 
     * @return creation time in minutes
     */
    public double getCreationTime() {
        // Creation time is read from the curve's first time point. Rebuilds only add or delete
        // sections at later times, so it stays fixed.
        return growthFunction.getFirstTimePoint();
    }

    /**
     * Gets the valid growth function at a given point in time.
     * 
     * @param time
     *            in minutes
     * @return the section of the growth function valid at the given time
     */
    public Function getCurrentValidFunction(final double time) {
        return growthFunction.getCurrentValidFunction(time);
    }

    /**
     * Gets the start time of the growth function section valid at the given
     * point in time.
     * 
     * @param time
     *            in minutes
     * @return start time of the currently valid section
     */
    public double getStartTimeOfCurrentValidFunction(final double time) {
        return growthFunction.getTimeOfCurrentValidSection(time);
    }

    // //////////////////////////////////////////////////////////////////////

    public void deleteAllEvents() {
        
        for (Event e : getEventList()) {
            // remove all local event of this compartment
            if (e instanceof LocalEvent && ((LocalEvent) e).getCompartment().sameAs(this)) {
                getEventList().removeEvent(e);
            }

            // remove all intravasation event of this compartment
            if (e instanceof LocalEvent
                    && ((LocalEvent) e).getEventAction() instanceof AddCellToDiscreteCompartment
                    && ((AddCellToDiscreteCompartment) ((LocalEvent) e)
                            .getEventAction()).getTumorCompartment().sameAs(this)) {
                // Colonization events are queued with getSuccessor() as their compartment, so the
                // test above does not catch them. They are found through the tumor compartment
                // held by their AddCellToDiscreteCompartment action.
                getEventList().removeEvent(e);
            }            
        }
    }

    /**
     * Deletes the scheduled intravasation event for this compartment and
     * returns it.
     * 
     * @return the event action of the removed event, or {@code null} if none
     *         was found
     */
    public AddCellToDiscreteCompartment deleteLastIntravasationEvent() {
        // Only the first matching event is removed and returned.
        for (Event e : getEventList()) {

            // identify and remove the event. only once for this compartment
            if (e instanceof LocalEvent
                    && ((LocalEvent) e).getEventAction() instanceof AddCellToDiscreteCompartment
                    && ((AddCellToDiscreteCompartment) ((LocalEvent) e)
                            .getEventAction()).getTumorCompartment().sameAs(this)) {

                getEventList().removeEvent(e);

                // The event action is returned, not the event itself.
                return (AddCellToDiscreteCompartment) ((LocalEvent) e)
                        .getEventAction();
            }
        }
        // null when no colonization event is queued, for example during dormancy or without a
        // colonization rate.
        return null;
    }

    /**
     * String representation of the compartment.
     * <p>
     * Provides an information string containing the growth function, the
     * colonization rate and the event time calculator.
     * 
     */
    @Override
    public String toString() {
        String answer = "";

        answer += "ContinuousCompartment [";
        answer += super.toString();

        // add all other properties
        answer += ", growthFunction=";
        answer += growthFunction;

        answer += ", colonizationRate=";
        answer += colonizationRate;

        answer += ", eventTimeCalculator=";
        answer += eventTimeCalculator;

        answer += "]";

        return answer;
    }

    @Override
    public int hashCode() {
        final int prime = 95;
        int result = super.hashCode();        

        // A null rate hashes as 0, matching the null-tolerant comparison in equals.
        result = prime * result
                + ((colonizationRate == null) ? 0 : colonizationRate
                        .hashCode());
        result = prime * result + growthFunction.hashCode();

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }

        final ContinuousCompartment other = (ContinuousCompartment) obj;

        // The rates are compared null-tolerantly; growthFunction is assigned in the constructor,
        // so it is compared directly.
        return (colonizationRate == null ? other.colonizationRate == null
                : colonizationRate.equals(other.colonizationRate))
                && growthFunction.equals(other.growthFunction);
    }
}
