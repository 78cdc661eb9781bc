package de.fenlaren.catsit.io.xml.builder;

import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.DiscreteCompartmentType;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.base.eventactions.GenerationInfo;
import de.fenlaren.catsit.base.eventactions.localeventactions.CellDeath;
import de.fenlaren.catsit.base.eventactions.localeventactions.CellDivision;
import de.fenlaren.catsit.base.eventactions.localeventactions.CellProgressionEventAction;
import de.fenlaren.catsit.base.eventactions.localeventactions.TransferToNewContinuousCompartment;
import de.fenlaren.catsit.base.eventactions.localeventactions.TransferToNewDiscreteCompartment;
import de.fenlaren.catsit.base.eventactions.localeventactions.TransferToNextCompartment;
import de.fenlaren.catsit.io.xml.ObjectBuffer;
import de.fenlaren.catsit.io.xml.ParserException;
import de.fenlaren.catsit.io.xml.ReferenceMap;
import de.fenlaren.catsit.support.functions.ColonizationRate;
import de.fenlaren.catsit.support.functions.Function;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class to generate {@link CellProgressionEventAction}s from XML. Called
 * from the {@link CompartmentTypeBuilder}.
 * 
 * 
 */
public abstract class EventActionBuilder {

	/** Reference to the system logger */
	private static final Logger logger =
			Logger.getLogger("metastase.support.xml.builder");

	/**
	 * Generates a {@link CellProgressionEventAction}.
	 * Called from the {@link CompartmentTypeBuilder}.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @param maps
	 *            the object buffer holding object references
	 * @return the generated type of eventaction
	 */
	public static CellProgressionEventAction parse(Node node, ObjectBuffer maps)
            throws ParserException
	{
		// Dispatches on the element name. Unknown names and non-element nodes return null.
		String type = node.getNodeName();
		CellProgressionEventAction returnEvent = null;
		if (node instanceof Element) {
			Element elem = (Element) node;
			if ("transferToNewContinuousCompartment".equals(type)) {
				logger.fine("generate transfer To New Continuous Compartment event");
				returnEvent = transferToNewContinuousCompartment(elem, maps);
			} else if ("transferToNewDiscreteCompartment".equals(type)) {
				logger.fine("generate transfer To New Discrete Compartment event");
				returnEvent = transferToNewDiscreteCompartment(elem, maps);
			} else if ("cellDeath".equals(type)) {
				logger.fine("generate cell Death event");
				returnEvent = cellDeath(elem, maps);
			} else if ("cellDivision".equals(type)) {
				logger.fine("generate cell division event");
				returnEvent = cellDivision(elem, maps);
			} else if ("transferToNext".equals(type)) {
				logger.fine("generate transfer to next compartment event");
				returnEvent = transferToNext(elem, maps);
			}
		}
		return returnEvent;
	}


    /**
     * Generates an action that transfers cells to a new continuous
     * compartment.
     * @param node
     *            the xml node to start from
     * @param maps
     *            the object buffer holding object references
     * @return the generated event action
     * @throws ParserException
     *             if the growth function or the colonization rate cannot be
     *             found
     */
    private static CellProgressionEventAction
        transferToNewContinuousCompartment(Element node, ObjectBuffer maps) throws ParserException {

        String newName = DOMHelper.getElementString(node, "newName");
        String growthFunctionRef =
                DOMHelper.getElementAttribute(node, "newGrowthFunction", "functionRef");
        // A missing newGrowthFunction tag gives a null ref. HashMap.get(null) then returns null,
        // so that case also ends in the exception below.
        Function newGrowthFunction = maps.getFunction(growthFunctionRef);

        // Growth functions are not resolved late. They must already be in the buffer, so functions
        // have to be parsed before compartment types.
        if (newGrowthFunction == null) {
            throw new ParserException("Could not find the growth function '"
                    + growthFunctionRef + "'. Maybe a mispelling?");
        }

        // Reference to a ColonizationRate object that will be used
        String colonizationRef =
            DOMHelper.getElementAttribute(node, "newColonizationRate", "functionRef");

        // The colonization rate object to use (if any). By default none.
        ColonizationRate newColonizationRate = null;
        // The colonization rate is optional only when its tag is absent. A present tag with an
        // unknown id throws below, and a wrong Function type throws inside getColonisationRate.
        if (colonizationRef != null) {
            newColonizationRate = maps.getColonisationRate(colonizationRef);
            if (newColonizationRate == null) {
                throw new ParserException("Could not find the colonization rate '"
                        + colonizationRef + "'. Maybe a mispelling?");
            }
            // the action gets its own copy of the colonization rate
            newColonizationRate = newColonizationRate.copy();
        }

        // try to find a new successor compartment that the resulting
        // compartment of this action should point to.
        String successorRef =
            DOMHelper.getElementAttribute(node, "newSuccessor", "compartmentRef");

        // The new successor (if any). By default none.
        DiscreteCompartment successorOfNewCompartment = null;

        // The cast throws ClassCastException if the id names a compartment that is not a
        // DiscreteCompartment.
        if (successorRef != null) {
            successorOfNewCompartment = (DiscreteCompartment) maps
                    .getCompartment(successorRef);
        }

        // The host organ is looked up directly and is null if not yet buffered. Unlike the
        // successor, it is not recorded for late resolution.
        CellProgressionEventAction action = new TransferToNewContinuousCompartment(
                getName(node),
                getGenerationInfo(node, maps),
                newName,
                getHostOrgan(node, maps),
                newGrowthFunction,
                newColonizationRate,
                successorOfNewCompartment);

        // is the compartment correct?
        // if not it will be saved for late parsing when the whole
        // thing is parsed and all objects are already created.
        if (successorOfNewCompartment == null) {
            // This also runs when there is no newSuccessor tag. successorRef is then null and the
            // action is stored under "null;compartment".
            logger.fine("ID: " + successorRef + " dosn't exists!");
            logger.fine("Added " + successorRef + " to unreferenced list!");
            maps
                .putUnreferenced(successorRef, ReferenceMap.RefType.COMPARTMENT, action);
        }
        return action;
    }

    /**
     * Never throws. An unresolved successor or type id is recorded for late resolution instead of
     * failing as in the continuous variant.
     */
    private static CellProgressionEventAction
        transferToNewDiscreteCompartment(Element node, ObjectBuffer maps) {

        String typeRef = DOMHelper.getElementAttribute(node, "newCompartmentType",
                "typeRef");
        String compartmentRef = DOMHelper.getElementAttribute(node, "newSuccessor",
                "compartmentRef");

        // A missing tag gives a null ref and a null compartment. A non-discrete compartment throws
        // ClassCastException on the cast.
        DiscreteCompartment successorNewCompartment =
                (DiscreteCompartment) maps.getCompartment(compartmentRef);

        DiscreteCompartmentType newCompartmentType =
                maps.getCompartmentType(typeRef);

        CellProgressionEventAction action =
            new TransferToNewDiscreteCompartment(
                    getName(node),
                    getGenerationInfo(node, maps),
                    getHostOrgan(node, maps),
                    newCompartmentType,
                    successorNewCompartment);

        // Successor compartment not defined yet?
        // Late parse the Compartment
        if (successorNewCompartment == null) {
            logger.fine("ID: " + compartmentRef + " dosn't exists!");
            logger.fine("Added " + compartmentRef + " to unreferenced list!");
            // The two checks are independent, so one action may be recorded twice, under different
            // RefType keys.
            maps.putUnreferenced(compartmentRef, ReferenceMap.RefType.COMPARTMENT, action);
        }
        // Compartment type not defined yet?

        if (newCompartmentType == null) {
            logger.fine("ID: " + typeRef + " dosn't exists!");
            logger.fine("Added " + typeRef + " to unreferenced list!");
            maps.putUnreferenced(typeRef, ReferenceMap.RefType.TYPE, action);
        }
        return action;
    }

    private static CellProgressionEventAction cellDeath(Element node,
            ObjectBuffer maps) {
        return new CellDeath(getName(node), getGenerationInfo(node, maps));
    }

    private static CellProgressionEventAction cellDivision(Element node,
            ObjectBuffer maps) {
        return new CellDivision(getName(node), getGenerationInfo(node, maps));
    }

    private static CellProgressionEventAction transferToNext(Element node,
            ObjectBuffer maps) {
        return new TransferToNextCompartment(getName(node),
                getGenerationInfo(node, maps));
    }

    /**
     * @param node
     *            the xml node to start from
     * @param maps
     *            the object buffer holding object references
     * @return common foundation information for an {@link EventAction}.
     */
    private static GenerationInfo getGenerationInfo(Element node,
            ObjectBuffer maps) {

        // Missing tags or unknown ids give null function and distribution. These are neither
        // checked nor recorded for late resolution, so both must be parsed before the event
        // actions.
        String functionRef =
            DOMHelper.getElementAttribute(node, "meanTimeToNextEvent",
            "functionRef");
        String distRef =
            DOMHelper.getElementAttribute(node, "distribution", "distRef");
        // Defaults to 0.0 when the probability tag is missing.
        double probability = DOMHelper.getElementDouble(node, "probability", 0.0);

        Function meanTimeToNextEvent = maps.getFunction(functionRef);
        Distribution distribution = maps.getDistribution(distRef);

        return new GenerationInfo(probability, meanTimeToNextEvent,
                distribution);
    }

    private static String getName(Element node) {
        return DOMHelper.getElementString(node, "name");
    }

	private static HostOrgan getHostOrgan(Element node, ObjectBuffer maps) {
		String hostOrganKey =
				DOMHelper.getElementAttribute(node, "newHostOrgan", "organRef");
		// Returns null when the newHostOrgan tag is missing or the organ is not yet buffered.
		return maps.getHostOrgan(hostOrganKey);
	}

}
