/*
 * Turns one treatment element of the configuration XML into a Treatment and schedules it in the
 * TreatmentList singleton. parse reads the timing fields that every kind shares (time, quantity,
 * interval) and picks a per-kind helper by the element's tag name. It then adds the one resulting
 * Treatment object at each application time. The radioembolization helper looks up its host organ
 * in the ObjectBuffer, so that organ must already be stored there, as HostOrganBuilder does,
 * before the treatment element is parsed.
 */
package de.fenlaren.catsit.io.xml.builder;

import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.treatments.ChemoTreatment;
import de.fenlaren.catsit.base.treatments.ExternalBeamTreatment;
import de.fenlaren.catsit.base.treatments.RadioembolizationTreatment;
import de.fenlaren.catsit.base.treatments.RadioimmunoTreatment;
import de.fenlaren.catsit.base.treatments.Treatment;
import de.fenlaren.catsit.base.treatments.TreatmentList;
import de.fenlaren.catsit.io.xml.ObjectBuffer;
import de.fenlaren.catsit.io.xml.ParserException;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class GlobalTreatmentBuilder {

	protected static final Logger logger = Logger
					.getLogger("metastase.support.xml.builder");

	public static void parse(final Node node, final ObjectBuffer maps)
					throws ParserException {

		// Non-Element nodes, such as whitespace text, are ignored without error, and nothing is
		// scheduled for them.
		if (node instanceof Element) {
			final Element treatmentNode = (Element) node;
			double time = DOMHelper.getElementDouble(treatmentNode, "time");
			// quantity defaults to 1 and interval to 0, so a single application needs only a time.
			long quanity = DOMHelper.getElementLong(treatmentNode, "quantity", 1);
			double interval = DOMHelper.getElementDouble(treatmentNode,
							"interval", 0);
			// Repeated applications with interval 0 would all fall on the same time, so they are
			// rejected; a quantity of 1 or less needs no interval.
			if (quanity > 1 && interval == 0) {
				throw new ParserException(
								"Please specify an interval, if the therapy is applied more than once.");
			}
			// The tag name selects the treatment kind; an unrecognised name leaves treatment null,
			// and the check below rejects it.
			final String treatmentType = treatmentNode.getNodeName();

			Treatment treatment = null;
			if ("radioimmunotherapy".equals(treatmentType)) {
				logger.fine("parsing radioimmunotherpy parameter");
				treatment = parseRadioimmunotherapy(treatmentNode);
			} else if ("radioembolization".equals(treatmentType)) {
				logger.fine("parsing radioembolization parameter");
				treatment = parseRadioembolization(treatmentNode, maps);
			} else if ("externalBeamRadiation".equals(treatmentType)) {
				logger.fine("parsing external beam radiation parameter");
				treatment = parseExternalBeamRadiation(treatmentNode);
			} else if ("chemotherapy".equals(treatmentType)) {
				logger.fine("parsing chemo therapy parameter");
				treatment = parseChemoTherapy(treatmentNode);
			}

			if (treatment == null) {
				throw new ParserException(
								"Could not parse the given systemic treatment. Please check the spelling of the XML tag.");
			}

			TreatmentList treatmentList = TreatmentList.getInstance();
			// Adds the same Treatment instance once per application, at time, time + interval and
			// so on; for time 10, quantity 3 and interval 7 the entries are at 10, 17 and 24. A
			// quantity of zero or less adds nothing.
			for (int i = 0; i < quanity; i++) {
				double t = time + i * interval;
				treatmentList.addTreatment(t, treatment);
			}
		} // if element
	}// method parse

	private static Treatment parseRadioimmunotherapy(
					final Element treatment) {
		double alpha = DOMHelper.getElementDouble(treatment, "alpha");
		double beta = DOMHelper.getElementDouble(treatment, "beta");
		double activity = DOMHelper.getElementDouble(treatment, "activity");
		double energy = DOMHelper.getElementDouble(treatment, "energy");
		double halflife = DOMHelper.getElementDouble(treatment, "halflife");
		double clearanceFraction = DOMHelper.getElementDouble(treatment,
						"clearanceFraction", 0.0);
		boolean excludeBlood = DOMHelper.getElementBoolean(treatment,
						"excludeBlood", false);
		// The optional biologicalHalflife tag selects the eight-argument constructor;
		// clearanceFraction defaults to 0.0 and excludeBlood to false.
		if (DOMHelper.existsTag(treatment, "biologicalHalflife")) {
			double biologicalHalflife = DOMHelper.getElementDouble(treatment,
							"biologicalHalflife");
			return new RadioimmunoTreatment(alpha, beta, activity, energy,
							halflife, biologicalHalflife, clearanceFraction,
							excludeBlood);
		}
		return new RadioimmunoTreatment(alpha, beta, activity, energy,
						halflife, clearanceFraction, excludeBlood);
	}

	private static Treatment parseRadioembolization(
					final Element treatment, final ObjectBuffer maps)
					throws ParserException {

		// The organRef attribute of the hostOrgan child names the organ, and it must match an
		// organ already held in the buffer.
		String hostOrganKey = DOMHelper.getElementAttribute(treatment,
						"hostOrgan", "organRef");
		if (hostOrganKey == null) {
			throw new ParserException(
							"Please specify the host organ in which the radioembolisation is executed.");
		}

		HostOrgan hostOrgan = maps.getHostOrgan(hostOrganKey);
		if (hostOrgan == null) {
			throw new ParserException("Could not find host organ with the id '"
							+ hostOrganKey + "'. Maybe a misspelling?");
		}

		double alpha = DOMHelper.getElementDouble(treatment, "alpha");
		double beta = DOMHelper.getElementDouble(treatment, "beta");
		double activity = DOMHelper.getElementDouble(treatment, "activity");
		double energy = DOMHelper.getElementDouble(treatment, "energy");
		double halflife = DOMHelper.getElementDouble(treatment, "halflife");

		// Exactly one of minDiameter and minVolume must be given; the two checks below reject the
		// cases where neither or both are present.
		Double diameter = DOMHelper.getElementDouble(treatment, "minDiameter");
		Double volume = DOMHelper.getElementDouble(treatment, "minVolume");

		if (diameter == null && volume == null) {
			throw new ParserException(
							"Please state a minimum size (mm³) or minimum diameter (mm) for metastases to be treated.");
		}

		if (diameter != null && volume != null) {
			throw new ParserException(
							"Please state either a minimum size (mm³) or minimum diameter (mm) for metastases to be treated. You cannot state both at the same time.");
		}

		// For example, a diameter of 10 mm gives π/6 · 1000 ≈ 523.6 mm³, which is passed on as the
		// minimum volume.
		if (diameter != null) {
			// volume of a sphere with the given diameter
			volume = Math.PI / 6. * Math.pow(diameter, 3.);
		}

		return new RadioembolizationTreatment(alpha, beta, activity, energy,
						halflife, hostOrgan, volume);
	}

	private static Treatment parseExternalBeamRadiation(
					final Element treatment) {
		double alpha = DOMHelper.getElementDouble(treatment, "alpha");
		double beta = DOMHelper.getElementDouble(treatment, "beta");
		double dose = DOMHelper.getElementDouble(treatment, "dose");

		return new ExternalBeamTreatment(alpha, beta, dose);
	}

	private static Treatment parseChemoTherapy(
					final Element treatment) {
		double drugSensitivity = DOMHelper.getElementDouble(treatment,
						"drugSensitivity");
		double drugDecayRate = DOMHelper.getElementDouble(treatment,
						"drugDecay");
		// cyclingCellsFraction defaults to 1.0; the constructor below takes it as its first
		// argument, ahead of sensitivity and decay rate.
		double cyclingCellFraction = DOMHelper.getElementDouble(treatment,
						"cyclingCellsFraction", 1.0);

		return new ChemoTreatment(cyclingCellFraction, drugSensitivity,
						drugDecayRate);
	}
}
