package de.fenlaren.catsit.io.xml.builder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines some convenience methods for efficiently extracting data from
 * xml-files.
 *
 *
 */
public final class DOMHelper
{
	/**
	 * Prevents instantiation of this utility class
	 */
	private DOMHelper()
	{
	}

	/**
	 * Provides information gained from a DOM-structure given
	 * by three parameters.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            the name of the getting node
	 * @param defaultValue
	 *            the value to get if there isn't any value from a specified node
	 * @return the Double value for a given parameter
	 */
	public static Double getElementDouble(
			Element node,
			String tagName,
			double defaultValue)
	{
		// getElementsByTagName searches all descendants in document order. The first match may
		// therefore be a nested element rather than a direct child. The same holds for every
		// getter here.
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			// Text is trimmed before parsing. Non-numeric text throws NumberFormatException
			// instead of falling back to defaultValue.
			return Double.parseDouble(tag.getTextContent().trim());
		}
		return defaultValue;
	}

	/**
	 * Provides information gained from a DOM-structure given
	 * by two parameters.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            the name of the getting node
	 * @return the Double value for a given parameter
	 */
	public static Double getElementDouble(
			Element node,
			String tagName)
	{
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			// Returns null when the tag is absent. A caller assigning the result to a double
			// throws NullPointerException on unboxing.
			return Double.valueOf(tag.getTextContent().trim());
		}
		return null;
	}

	/**
	 * Provides information gained from a DOM-structure given
	 * by three parameters.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            the name of the getting node
	 * @param defaultValue
	 *            the value to get if there isn't any value from a specified node
	 * @return the Long value for a given parameter
	 */
	public static Long getElementLong(
			Element node,
			String tagName,
			long defaultValue)
	{
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			// Long.parseLong rejects decimal text such as "1.5" with NumberFormatException.
			return Long.parseLong(tag.getTextContent().trim());
		}
		return defaultValue;
	}

	/**
	 * Provides information gained from a DOM-structure given
	 * by two parameters.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            the name of the getting node
	 * @return the Long value for a given parameter
	 */
	public static Long getElementLong(
			Element node,
			String tagName)
	{
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			return Long.parseLong(tag.getTextContent().trim());
		}
		return null;
	}

	/**
	 * Provides information gained from a DOM-structure given
	 * by two parameters.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            the name of the getting node
	 * @return the String value for a given parameter
	 */
	public static String getElementString(Element node, String tagName)
	{
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			// Unlike the numeric getters, this text is not trimmed, so surrounding whitespace is
			// kept.
			return tag.getTextContent();
		}
		return null;
	}

	/**
	 * Provides information gained from a DOM-structure given
	 * by three parameters.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            the name of the getting node
	 * @param attributeName
	 *            the name of the attribute to get from a specified node
	 * @return the String value for a given parameter
	 */
	public static String getElementAttribute(
			Element node,
			String tagName,
			String attributeName)
	{
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			// If the tag exists but lacks the attribute, getAttribute returns "" rather than null.
			// Null here only means the tag itself is missing.
			return ((Element) tag).getAttribute(attributeName);
		}
		return null;
	}

	/**
	 * Returns the attribute attributeName of the node itself or, if the node
	 * does not have it, of its first child element.
	 *
	 * @param node
	 *            the parental node
	 * @param attributeName
	 *            the name of the attribute to get
	 * @return String containing the attribute, or null if none was found
	 */
	public static String getFirstElementAttribute(
			Element node,
			String attributeName)
	{
		if (node == null)
		{
			return null;
		}

		String attribute = node.getAttribute(attributeName);

		// DOM getAttribute returns an empty string for a missing attribute, so an empty value
		// counts as absent.
		if (attribute.length() == 0)
		{
			NodeList nodeList = node.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++)
			{
				Node child = nodeList.item(j);
				String childName = child.getNodeName();
				if (child instanceof Element)
				{
					// For a present tag, getElementAttribute never returns null. The first element
					// child therefore ends the loop, even when it lacks the attribute, and the
					// result is then "".
					attribute = getElementAttribute(
							node,
							childName,
							attributeName);
					if (attribute != null)
					{
						return attribute;
					}
				}
			}
		}
		else
		{
			return attribute;
		}
		// Reached only when the node has no attribute and no element children.
		return null;
	}

	/**
	 * Checks existence of a node given by the parameter tagName.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            name of the node that will be checked for
	 * @return true if node exists
	 */
	public static boolean existsTag(Element node, String tagName)
	{
		// The node itself counts as a match before its descendants are searched.
		if (node.getTagName().equals(tagName))
		{
			return true;
		}
		return node.getElementsByTagName(tagName).item(0) != null;
	}

	/**
	 * Provides a boolean value gained from a DOM-structure.
	 *
	 * @param node
	 *            the parental node
	 * @param tagName
	 *            name of the node
	 * @param defaultValue
	 *            the value to get if there isn't any value from a specified node
	 * @return the parsed boolean value, or defaultValue if the node is missing
	 */
	public static boolean getElementBoolean(
			Element node,
			String tagName,
			boolean defaultValue)
	{
		Node tag = node.getElementsByTagName(tagName).item(0);
		if (tag != null)
		{
			// parseBoolean yields true only for "true", ignoring case. Any other text, such as "1"
			// or "yes", gives false rather than defaultValue.
			return Boolean.parseBoolean(tag.getTextContent().trim());
		}
		return defaultValue;
	}

}
