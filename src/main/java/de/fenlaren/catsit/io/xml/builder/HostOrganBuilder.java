/*
 * Builds a HostOrgan from one organ element of the configuration XML and registers it in the
 * ObjectBuffer under the element's organID attribute, where later lookups such as the
 * radioembolization treatment find it. Dormancy and late-dormancy settings are references to
 * distributions that must already be in the buffer; an unknown reference raises a ParserException.
 */
package de.fenlaren.catsit.io.xml.builder;

import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.io.xml.ObjectBuffer;
import de.fenlaren.catsit.io.xml.ParserException;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class HostOrganBuilder {

	protected static final Logger logger = Logger
					.getLogger("metastase.support.xml.builder");

	public static HostOrgan parse(final Node node,
					final ObjectBuffer maps) throws ParserException {

		HostOrgan organ = null;

		// For a non-Element node nothing is built or stored, and null is returned.
		if (node instanceof Element) {
			final Element elem = (Element) node;
			String name = DOMHelper.getElementString(elem, "name");
			boolean print = DOMHelper
							.getElementBoolean(elem, "printHostOrgan", false);

			// The dormancy reference is optional; without it the organ gets a null dormancy
			// distribution.
			String dormancyRef = DOMHelper.getElementAttribute(elem, "dormancy",
							"distRef");
			Distribution dormancy = null;
			if (dormancyRef != null) {
				dormancy = maps.getDistribution(dormancyRef);

				if (dormancy == null) {
					throw new ParserException(
									"Could not find the Distribution with id: "
													+ dormancyRef
													+ ". Maybe a misspelling?");
				}
			}

			// getElementsByTagName searches all descendants, and only the first lateDormancy match
			// is used; item(0) is null when there is none, which selects the shorter constructor.
			NodeList nList = elem.getElementsByTagName("lateDormancy");
			Element lateDormancy = (Element) nList.item(0);
			if (lateDormancy != null) {

				final String lateDormancySizeRef = DOMHelper
								.getElementAttribute(lateDormancy, "size",
												"distRef");
				final String lateDormancyDurationRef = DOMHelper
								.getElementAttribute(lateDormancy, "duration",
												"distRef");

				// Once lateDormancy is present, both size and duration must resolve; size is
				// checked first, so its error is the one reported when both are missing.
				Distribution lateDormancySize = maps
								.getDistribution(lateDormancySizeRef);
				Distribution lateDormancyDuration = maps
								.getDistribution(lateDormancyDurationRef);

				if (lateDormancySize == null) {
					throw new ParserException(
									"Could not find the Distribution with id: "
													+ lateDormancySizeRef + ". Maybe a misspelling?");
				} else if (lateDormancyDuration == null) {
					throw new ParserException(
									"Could not find the Distribution with id: "
													+ lateDormancyDurationRef + ". Maybe a misspelling?");
				} else {
					organ = new HostOrgan(name, dormancy, lateDormancySize,
									lateDormancyDuration, print);
				}
			} else {
				organ = new HostOrgan(name, dormancy, print);
			}

			maps.putHostOrgan(elem.getAttribute("organID"), organ);

		}// if node instanceof element
		return organ;
	}// method parse
}
