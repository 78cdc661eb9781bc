package de.fenlaren.catsit.io.xml.builder;

import de.fenlaren.catsit.base.DiscreteCompartmentType;
import de.fenlaren.catsit.base.DiscreteCompartmentTypeException;
import de.fenlaren.catsit.io.xml.ObjectBuffer;
import de.fenlaren.catsit.io.xml.ParserException;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class to generate a {@link DiscreteCompartmentType} from XML.
 *
 *
 */
public abstract class CompartmentTypeBuilder {

	/** Reference to the system logger */
	protected static final Logger logger =
			Logger.getLogger("metastase.support.xml.builder");

	/**
	 * Generates a discrete type of {@link Compartment} and return it.
	 *
	 * @param node
	 *            the xml node to start from
	 * @param maps
	 *            the object buffer holding object references
	 * @return the generated type of compartment
	 * @throws ParserException if an event action cannot be built or the
	 *             possible event actions of the type are invalid
	 */
	public static DiscreteCompartmentType parse(Node node, ObjectBuffer maps)
            throws ParserException {
		// Returns null and registers nothing unless the node is a discreteCompartmentType element.
		DiscreteCompartmentType type = null;
		if (node instanceof Element) {
			Element elem = (Element) node;

			if ("discreteCompartmentType".equals(node.getNodeName())) {
				String name = DOMHelper.getElementString(elem, "name");
				logger.fine("name: " + name);
				type = new DiscreteCompartmentType(name);
				// generates an event action for every child of eventActions
				// and adds it to the compartment type
				NodeList events = elem.getElementsByTagName("eventActions").item(0).getChildNodes();
				for (int i = 0; i < events.getLength(); i++) {
					Node event = events.item(i);
					if (event instanceof Element) {
						// For an unrecognised child name, EventActionBuilder.parse returns null,
						// and that null is added as well.
						type.addPossibleEventAction(EventActionBuilder.parse(event, maps));
					}
				}
                try {
                    // Validation runs only after every action has been added. Its exception is
                    // wrapped so that callers only handle ParserException.
                    type.checkPossibleEventActions();
                } catch (DiscreteCompartmentTypeException e) {
                    throw new ParserException(e);
                }
				// The type is registered only after validation, so a type that fails the check
				// never reaches the buffer.
				maps.putCompartmentType(elem.getAttribute("typeID"), type);
			}
		}
		return type;
	}
}
