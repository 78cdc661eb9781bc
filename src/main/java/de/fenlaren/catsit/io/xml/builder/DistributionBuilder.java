package de.fenlaren.catsit.io.xml.builder;

import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.base.distributions.GaussianDistribution;
import de.fenlaren.catsit.base.distributions.UniformDistribution;
import de.fenlaren.catsit.io.xml.ObjectBuffer;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class to generate {@link Distribution}s from XML.
 *
 *
 */
public abstract class DistributionBuilder {

	/** Reference to the system logger */
	protected static final Logger logger =
			Logger.getLogger("metastase.support.xml.builder");

	/**
	 * Generates a {@link Distribution}.
	 *
	 * @param node
	 *            the xml node to start from
	 * @param maps
	 *            the object buffer holding object references
	 * @return the generated distribution
	 */
	public static Distribution parse(Node node, ObjectBuffer maps) {
		String type = node.getNodeName();
		Distribution returnDist = null;
		if (node instanceof Element) {
			Element elem = (Element) node;

			if ("gaussianDistribution".equals(type)) {
				logger.fine("generate gaussian Distribution");

				returnDist = gaussianDistribution(elem);

			} else if ("uniformDistribution".equals(type)) {
				logger.fine("generate uniform Distribution");
				returnDist = uniformDistribution(elem);
			}
			// The result is registered under distID even when the name matched neither branch. In
			// that case the stored value is null.
			maps.putDistribution(elem.getAttribute("distID"), returnDist);
		}
		// Non-element nodes, such as whitespace text, return null without touching the buffer.
		return returnDist;
	}

	/**
	 * Generates a gaussian {@link Distribution} and returns it. Called from the
	 * DistributionBuilder.
	 *
	 * @param node
	 *            the xml node to start from
	 * @return the generated gaussian distribution
	 */
	private static Distribution gaussianDistribution(Element node) {
		// Both tags are mandatory. getElementDouble returns null for a missing tag, and unboxing
		// it here throws NullPointerException.
		double stdDev = DOMHelper.getElementDouble(node, "stdDev");
		double mean = DOMHelper.getElementDouble(node, "mean");
		// The constructor takes mean first, although stdDev is read first.
		return new GaussianDistribution(mean, stdDev);
	}

	/**
	 * Generates an uniform {@link Distribution} and returns it. Called from the
	 * DistributionBuilder.
	 *
	 * @param node
	 *            the xml node to start from
	 * @return the generated uniform distribution
	 */
	private static Distribution uniformDistribution(Element node) {
		// min and max are mandatory in the same way, and a missing tag fails on unboxing.
		double min = DOMHelper.getElementDouble(node, "min");
		double max = DOMHelper.getElementDouble(node, "max");
		return new UniformDistribution(min, max);
	}

}
