package de.fenlaren.catsit.io.xml.builder;

import de.fenlaren.catsit.io.xml.ObjectBuffer;
import de.fenlaren.catsit.support.functions.ColonizationRate;
import de.fenlaren.catsit.support.functions.ConstantFunction;
import de.fenlaren.catsit.support.functions.ExponentialFunction;
import de.fenlaren.catsit.support.functions.Function;
import de.fenlaren.catsit.support.functions.GompertzFunction;
import de.fenlaren.catsit.support.functions.LinearFunction;
import de.fenlaren.catsit.support.functions.LogFunction;
import de.fenlaren.catsit.support.functions.PowerFunction;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class to generate {@link Function}s from XML.
 * 
 * 
 */
public abstract class FunctionBuilder
{
	/** Reference to the system logger */
	protected static final Logger logger =
			Logger.getLogger("metastase.support.xml.builder");

	/**
	 * Generates a {@link Function}.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @param maps
	 *            the object buffer holding object references
	 * @return the generated function
	 */
	public static Function parse(Node node, ObjectBuffer maps)
	{
		String type = node.getNodeName();
		Function returnFunction = null;
		if (node instanceof Element)
		{
			Element elem = (Element) node;
			if ("constantFunction".equals(type))
			{
				logger.fine("generate Constant Function");
				returnFunction = constantFunction(elem);
			}
			else if ("gompertzFunction".equals(type))
			{
				logger.fine("generate Gompertz Function");
				returnFunction = gompertzFunction(elem);
			}
			else if ("colonizationRate".equals(type))
			{
				logger.fine("generate colonization Rate");
				returnFunction = colonizationFunction(elem, maps);
			}
			else if ("logFunction".equals(type))
			{
				logger.fine("generate log Function");
				returnFunction = logFunction(elem);
			}
			else if ("powerFunction".equals(type))
			{
				logger.fine("generate power Function");
				returnFunction = powerFunction(elem);
			}
			else if ("linearFunction".equals(type))
			{
				logger.fine("generate linear Function");
				returnFunction = linearFunction(elem);
			}
			else if ("exponentialFunction".equals(type))
			{
				logger.fine("generate exponentialFunction Function");
				returnFunction = exponentialFunction(elem);
			}
			// The result is registered under functionID even when no branch matched, and then the
			// stored value is null. Colonization rates go into this same map, which is why
			// ObjectBuffer.getColonisationRate checks the type.
			maps.putFunction(elem.getAttribute("functionID"), returnFunction);
		}
		return returnFunction;
	}

	/**
	 * Generates a constant {@link Function} and returns it. Called from the
	 * FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated Function
	 */
	private static Function constantFunction(Element node)
	{
		return new ConstantFunction(DOMHelper.getElementDouble(node, "constant"));
	}

	/**
	 * Generates a log
	 * {@link Function} and returns it. Called from the
	 * FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated Function
	 */
	private static Function logFunction(Element node)
	{
		// a and b are mandatory. A missing tag returns null and fails on unboxing.
		double a = DOMHelper.getElementDouble(node, "a");
		double b = DOMHelper.getElementDouble(node, "b");
		// startsize stays boxed so that an absent tag can be told apart from zero and lead to the
		// two-argument constructor. Tag names are case-sensitive: here it is startsize, while
		// gompertzFunction reads startSize.
		Long n = DOMHelper.getElementLong(node, "startsize");
		if (n == null)
		{
			return new LogFunction(a, b);
		}
		return new LogFunction(a, b, n);
	}

	/**
	 * Generates a power {@link Function} and returns it. Called from the
	 * FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated Function
	 */
	private static Function powerFunction(Element node)
	{
		// All three tags are mandatory, and a missing one fails on unboxing.
		double a = DOMHelper.getElementDouble(node, "a");
		double b = DOMHelper.getElementDouble(node, "b");
		double c = DOMHelper.getElementDouble(node, "c");
		return new PowerFunction(a, b, c);
	}

	/**
	 * Generates a linear {@link Function} and returns it. Called from the
	 * FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated Function
	 */
	private static Function linearFunction(Element node)
	{
		// Both tags are mandatory, and a missing one fails on unboxing.
		double m = DOMHelper.getElementDouble(node, "m");
		double n = DOMHelper.getElementDouble(node, "n");
		return new LinearFunction(m, n);
	}

	/**
	 * Generates an exponential {@link Function} and returns it. Called from the
	 * FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated Function
	 */
	private static Function exponentialFunction(Element node)
	{
		// All three tags are mandatory, and a missing one fails on unboxing.
		double a = DOMHelper.getElementDouble(node, "a");
		double b = DOMHelper.getElementDouble(node, "b");
		double c = DOMHelper.getElementDouble(node, "c");
		return new ExponentialFunction(a, b, c);
	}

	/**
	 * Generates a gompertz {@link Function} and returns it.
	 * Called from the FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated gompertz Function
	 */
	private static Function gompertzFunction(Element node)
	{
		double growthRate = DOMHelper.getElementDouble(node, "growthRate");
		// Read from the tag tumorSize.
		double maxTumorSize = DOMHelper.getElementDouble(node, "tumorSize");
		// Defaults to 1.0 only when the tag is absent. Non-numeric text still throws
		// NumberFormatException.
		double startsize = DOMHelper.getElementDouble(node, "startSize", 1.0);
		return new GompertzFunction(growthRate, maxTumorSize, startsize);
	}

	/**
	 * Generates a colonization {@link Function} and returns it.
	 * Called from the FunctionBuilder.
	 * 
	 * @param node
	 *            the xml node to start from
	 * @return the generated colonization rate
	 */
	private static Function colonizationFunction(Element node, ObjectBuffer maps) {
        // Both tags are mandatory, and a missing one fails on unboxing.
        double colonizationCoefficient =
                DOMHelper.getElementDouble(node, "colonizationCoefficient");
        double fractalDim = DOMHelper.getElementDouble(node, "fractalDim");
        // Returned as a plain Function. Callers needing the concrete type go through
        // ObjectBuffer.getColonisationRate.
        return new ColonizationRate(colonizationCoefficient, fractalDim);
	}
}
