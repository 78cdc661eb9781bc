/*
 * Reads an XML configuration file, validated against a bundled schema, and builds a simulation
 * model from it: the technical run settings and a linked graph of compartments. getCompartment
 * goes through the root's child blocks and hands the functions, distributions, host organs,
 * compartment types and global treatments to builder classes, which fill the shared ObjectBuffer
 * `maps`. The compartments block is only built after every block has been read, so compartments
 * can look up those objects by id. Successor links to compartments not built yet are stored as
 * unreferenced entries and filled in afterwards by resolveRefs. Local treatments of discrete
 * compartments are checked for one condition kind and for order, then added as compartment type
 * switches, while resection times go to the TreatmentList singleton.
 */
package de.fenlaren.catsit.io.xml;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.ContinuousCompartment;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.DiscreteCompartmentType;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.conditions.Condition;
import de.fenlaren.catsit.base.conditions.SizeCondition;
import de.fenlaren.catsit.base.conditions.TimeCondition;
import de.fenlaren.catsit.base.eventactions.localeventactions.TransferToNewContinuousCompartment;
import de.fenlaren.catsit.base.eventactions.localeventactions.TransferToNewDiscreteCompartment;
import de.fenlaren.catsit.base.treatments.ResectionTreatment;
import de.fenlaren.catsit.base.treatments.TreatmentList;
import de.fenlaren.catsit.io.xml.builder.CompartmentTypeBuilder;
import de.fenlaren.catsit.io.xml.builder.DOMHelper;
import de.fenlaren.catsit.io.xml.builder.DistributionBuilder;
import de.fenlaren.catsit.io.xml.builder.FunctionBuilder;
import de.fenlaren.catsit.io.xml.builder.GlobalTreatmentBuilder;
import de.fenlaren.catsit.io.xml.builder.HostOrganBuilder;
import de.fenlaren.catsit.machine.Technical;
import de.fenlaren.catsit.support.SpecialMath;
import de.fenlaren.catsit.support.functions.ColonizationRate;
import de.fenlaren.catsit.support.functions.ConstantFunction;
import de.fenlaren.catsit.support.functions.ExponentialFunction;
import de.fenlaren.catsit.support.functions.Function;
import de.fenlaren.catsit.support.functions.GompertzFunction;
import de.fenlaren.catsit.support.functions.LinearFunction;
import de.fenlaren.catsit.support.functions.LogFunction;
import de.fenlaren.catsit.support.functions.PowerFunction;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MPMLParserImpl implements MPMLParser {

	/**
	 * Fine-level messages trace each parsing phase; warnings carry the exceptions that abort a
	 * parse.
	 */
	private static final Logger logger = Logger.getLogger("metastase.support.xml");

	/**
	 * Lookup store shared by the builders and the compartment code; nothing in this class clears
	 * it, so it keeps its contents across calls on the same instance, and getHostOrgans reads from
	 * it.
	 */
	public final ObjectBuffer maps = new ObjectBuffer();
	/**
	 * Id of the compartment tagged isPrimaryTumor, used to choose the compartment that
	 * getCompartment returns; if several are tagged, the last one in document order wins.
	 */
	private String startCompartment = "";

	/**
	 * Working list of the local treatments of the discrete compartment that addTreatments is
	 * currently handling; each call clears it before filling it.
	 */
	public List<Treatment> treatments = new ArrayList<Treatment>();

	//Type of all condition's MUST only be equal to ONE of those two
	public CONDITION_TYPE type = CONDITION_TYPE.UNKNOWN;
	/**
	 * Schema looked up on the classpath through the system class loader; every call to
	 * getRootElement validates against it.
	 */
	private URL schemaLoc;
	/**
	 * Collects validation problems reported during parsing; getRootElement checks its error count
	 * once the parse has finished.
	 */
	ParserErrorHandler errHandler;

	public MPMLParserImpl() {
		schemaLoc = ClassLoader.getSystemClassLoader().getResource("xsd/catsit.xsd");
		errHandler = new ParserErrorHandler();
	}

	/**
	 * Parses and validates the whole file on each call and returns its root element. Validation
	 * errors do not stop the DOM parse; they are collected and turned into one ParserException
	 * afterwards. Any other failure (missing file, fatal XML error, schema loading) is wrapped
	 * together with the file path.
	 */
	private Element getRootElement(String filename) throws ParserException {
		File source = new File(filename);
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// do not resolve external entities
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = schemaFactory.newSchema(schemaLoc);
			builderFactory.setSchema(schema);

			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			builder.setErrorHandler(errHandler);
			Document doc = builder.parse(source);
			// Checked after parse because the error handler records schema errors instead of
			// throwing them.
			if (errHandler.errors() != 0)
				throw new ParserException(errHandler.getErrors());

			return doc.getDocumentElement();
		} catch (ParserException pe) {
			logger.warning(pe.getMessage());
			throw pe;
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			throw new ParserException("Couldn't parse the file: " + source.getPath() + ": " + e.getMessage());
		}
	}

	/**
	 * Only useful after getCompartment, because the hostOrgans block is registered into maps only
	 * while that method runs.
	 */
	@Override
	public List<HostOrgan> getHostOrgans() throws ParserException {
		List<HostOrgan> organs = maps.getHostOrganList();
		if (organs.isEmpty()) {
			throw new ParserException("No host organs found. Did you call getCompartment(), before you called this method?");
		}
		return organs;
	}

	/**
	 * Parses the file again on its own, independent of getCompartment. Missing children fall back
	 * to duration 0, saving interval 0 and debug mode off.
	 */
	@Override
	public Technical getTechnical(String filename) throws ParserException {
		Element element = getRootElement(filename);

		if (DOMHelper.existsTag(element, "technical")) {
			Element technicalElement = null;
			// The root itself may be the technical element; otherwise the first technical
			// descendant is used.
			if ("technical".equals(element.getTagName())) {
				technicalElement = element;
			} else {
				technicalElement = (Element) element.getElementsByTagName("technical").item(0);
			}

			long duration = DOMHelper.getElementLong(technicalElement, "duration", 0);
			double interval = DOMHelper.getElementDouble(technicalElement, "timeStepsForSaving", 0);
			boolean debugmode = DOMHelper.getElementBoolean(technicalElement, "debug-mode", false);
			return new Technical(duration, interval, debugmode);
		} else {
			throw new ParserException("Could not parse technical information (timeStepsForSaving, duration and debugmode)." + "\n"
					+ "No 'technical'-element was found in the configuration file");
		}
	}

	/**
	 * Handles the blocks in document order, but builds compartments last so that every function,
	 * type and organ id can already be resolved. Each compartment is stored under its
	 * compartmentID attribute, forward successor references are resolved, and the compartment
	 * tagged as primary tumor is returned. Any failure is wrapped with the file name.
	 */
	@Override
	public Compartment getCompartment(String filename) throws ParserException {
		try {
			Element element = getRootElement(filename);
			NodeList nl = element.getChildNodes();
			Element compartments = null;

			// Only element children of the root are looked at; text and comment nodes between
			// blocks are skipped.
			for (int i = 0; i < nl.getLength(); i++) {
				Node block = nl.item(i);
				if (!(block instanceof Element)) {
					continue;
				}
				Element elem = (Element) block;
				String blockType = block.getNodeName();

				if ("functions".equals(blockType)) {
					logger.fine("generate functions");
					NodeList functionNodes = elem.getChildNodes();

					for (int j = 0; j < functionNodes.getLength(); j++) {
						// Every child node, including whitespace text nodes, is passed to the
						// builder together with the shared buffer.
						FunctionBuilder.parse(functionNodes.item(j), maps);
					}
				} else if ("distributions".equals(blockType)) {
					logger.fine("generate distributions");

					NodeList distributionNodes = elem.getChildNodes();

					for (int j = 0; j < distributionNodes.getLength(); j++) {
						DistributionBuilder.parse(distributionNodes.item(j), maps);
					}
				} else if ("hostOrgans".equals(blockType)) {
					logger.fine("generate host organs");
					NodeList hostOrganNodes = elem.getChildNodes();

					for (int j = 0; j < hostOrganNodes.getLength(); j++) {
						HostOrganBuilder.parse(hostOrganNodes.item(j), maps);
					}
				} else if ("compartmentTypes".equals(blockType)) {
					logger.fine("generate compartment types");
					NodeList typeNodes = elem.getChildNodes();

					for (int j = 0; j < typeNodes.getLength(); j++) {
						try {
							CompartmentTypeBuilder.parse(typeNodes.item(j), maps);
						} catch (ParserException pe) {
							// Rewrapped to say which block failed, with the original exception
							// kept as cause.
							throw new ParserException("An error occured while creating a discrete compartment type: " + pe.getMessage(), pe);
						}
					}

				} else if ("compartments".equals(blockType)) {
					// Only remembered here; if several compartments blocks exist, the last one is
					// the one built.
					compartments = elem;

				} else if ("globalTreatments".equals(blockType)) {
					logger.fine("generate global treatments");
					NodeList treatmentNodes = elem.getChildNodes();

					for (int j = 0; j < treatmentNodes.getLength(); j++) {
						GlobalTreatmentBuilder.parse(treatmentNodes.item(j), maps);
					}
				}
			}
			logger.fine("generate compartments");
			NodeList compartmentNodes = compartments.getChildNodes();

			// An element with any other name leaves currentCompartment null, and that null is
			// still stored under the element's id.
			for (int j = 0; j < compartmentNodes.getLength(); j++) {
				Node compartmentNode = compartmentNodes.item(j);
				String compartmentType = compartmentNode.getNodeName();
				Compartment currentCompartment = null;
				if (!(compartmentNode instanceof Element)) {
					continue;
				}
				Element compartment = (Element) compartmentNode;

				if ("continuousCompartment".equals(compartmentType)) {
					logger.fine("generate continuous compartment");
					currentCompartment = continuousCompartment(compartment);
				} else if ("discreteCompartment".equals(compartmentType)) {
					logger.fine("generate discrete compartment");
					currentCompartment = discreteCompartment(compartment);
				}
				String compartmentID = compartment.getAttribute("compartmentID");
				maps.putCompartment(compartmentID, currentCompartment);

				// Read again from the element, separately from the value the compartment builders
				// read.
				if (DOMHelper.getElementBoolean(compartment, "isPrimaryTumor", false)) {
					startCompartment = compartmentID;

				}
			}

			// Must run after the loop, when every compartment is in maps, so that a successor
			// defined later in the file can be found.
			resolveRefs();

			// Leftover references are only logged; the affected objects keep a null successor or
			// type.
			if (maps.getUnreferencedSize() != 0) {
				logger.warning("Couldn't resolve all references.");
			}

			return maps.getCompartment(startCompartment);
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			throw new ParserException("Couldn't parse the file: " + filename + "\n" + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the node holds no discreteCompartment tag. The referenced type and host
	 * organ must already be registered, otherwise the parse fails. Example: startSize 5 without
	 * isPrimaryTumor true throws, while startSize 1 or 0 is accepted for any compartment. The
	 * compartment is created at time 0.0, then gets its successor, which may be null for now, and
	 * then its local treatments.
	 */
	public Compartment discreteCompartment(Element node) throws ParserException {
		if (!DOMHelper.existsTag(node, "discreteCompartment")) {
			return null;
		}
		String typeRef = DOMHelper.getElementAttribute(node, "discreteCompartmentType", "typeRef");
		DiscreteCompartmentType compartmentType = maps.getCompartmentType(typeRef);
		if (compartmentType == null) {
			throw new ParserException("Could not find the DiscreteCompartmentType with id: " + typeRef + " Maybe it's a misspelling?");
		}
		boolean isPrimaryTumor = DOMHelper.getElementBoolean(node, "isPrimaryTumor", false);
		long startSize = DOMHelper.getElementLong(node, "startSize", 0);
		if (startSize > 1 && !isPrimaryTumor) {
			throw new ParserException("A start size bigger than 1 can only be specified for the primary tumor. " + "The primary tumor has to be taged by the tag '<isPrimaryTumor>true</isPrimaryTumor>'.");
		}
		double resectionTime = DOMHelper.getElementDouble(node, "resectionTime", 0.0);
		// A resection time of 0 or less means no resection; the remnant fraction defaults to 0.0
		// when it is not given.
		if (resectionTime > 0.0) {
			double remnantFraction = DOMHelper.getElementDouble(node, "remnantFraction", 0.0);
			TreatmentList.getInstance().addTreatment(resectionTime, new ResectionTreatment(remnantFraction));
		}

		DiscreteCompartment compartment = new DiscreteCompartment(0.0, getHostOrgan(node, maps), compartmentType, startSize, isPrimaryTumor);
		DiscreteCompartment successor = getSuccessor(node, compartment);
		compartment.setSuccessor(successor);
		addTreatments(node, compartment);
		return compartment;
	}

	/**
	 * Turns each element child of localTreatments into a Treatment with a start, an optional end
	 * and the type to switch to. Each is checked on its own, then as a sorted sequence, and
	 * finally added to the compartment: the treated type from the start condition on, and the type
	 * active at time 0 again from the end condition on.
	 */
	public void addTreatments(Element node, DiscreteCompartment compartment) throws ParserException {

		if (!DOMHelper.existsTag(node, "localTreatments")) {
			return;
		}
		// Each compartment gets and checks only its own treatments.
		treatments.clear();

		NodeList treatmentsNode = null;
		if ("localTreatments".equals(node.getTagName())) {
			treatmentsNode = node.getChildNodes();
		} else {
			// Only the first localTreatments descendant is used.
			treatmentsNode = node.getElementsByTagName("localTreatments").item(0).getChildNodes();
		}
		for (int i = 0; i < treatmentsNode.getLength(); i++) {
			Node treatmentNode = treatmentsNode.item(i);
			if (!(treatmentNode instanceof Element)) {
				continue;
			}

			// one treatment
			logger.fine("generate one local treatment");
			Condition start = null;
			Condition end = null;
			DiscreteCompartmentType compartmentType = null;
			Element treatment = (Element) treatmentNode;
			NodeList conditionsNode = treatment.getChildNodes();
			for (int j = 0; j < conditionsNode.getLength(); j++) {
				Node conditionNode = conditionsNode.item(j);
				String conditionType = conditionNode.getNodeName();
				if (!(conditionNode instanceof Element)) {
					continue;
				}
				Element conditionElement = (Element) conditionNode;
				if ("start".equals(conditionType)) {
					// start
					logger.fine("generate start conditon");
					start = getCondition(conditionElement);
				} else if ("end".equals(conditionType)) {
					// end
					logger.fine("generate end condition");
					end = getCondition(conditionElement);
				} else if ("compartmentType".equals(conditionType)) {
					// new type 
					logger.fine("get compartment type for treatment");
					String typeRef = conditionElement.getAttribute("typeRef");
					// An unknown typeRef yields null, which is reported below as a missing
					// compartment type.
					compartmentType = maps.getCompartmentType(typeRef);
				}
			}

			//Check if there is a start condition
			if (start == null)
				throw new ParserException("No start for local treatment found.");

			//Check if there is a compartment Type
			if (compartmentType == null)
				throw new ParserException("No new compartment type for local treatment found.");

			//Check if end is possible compared to start
			if (end != null) {
				// The end is tested at the moment the start fires: a time start sets time to its
				// threshold and size to 0, a size start sets size and leaves time 0. For start
				// time 10 the end is tested at time 10, size 0; if it already holds there, the
				// treatment would end as it begins and is rejected.
				double time = 0;
				long size = 0;
				if (start instanceof TimeCondition) {
					time = getConditionValue(start);
				} else if (start instanceof SizeCondition) {
					size = (long) getConditionValue(start);
				}
				if (end.isConditionTrue(time, size))
					throw new ParserException("Invalid <end> in treatment.\n" + "<start>" + start + "</start>" + "<end>" + end + "</end>");
			}

			//add a treatment	
			treatments.add(new Treatment(start, end, compartmentType));
		}

		//Check if treatments are consistent
		checkConsistentOfTreatments();

		//Add all treatments to compartment
		DiscreteCompartmentType defaultType = compartment.getActualCompartmentType(0);

		// defaultType is read before any treatment is added, so it is the compartment's own type,
		// and each end switches back to it rather than to a previous treatment's type.
		for (Iterator<Treatment> iterator = treatments.iterator(); iterator.hasNext(); ) {
			Treatment treat = iterator.next();
			compartment.addCompartmentType(treat.getStart(), treat.getTreatedCompartmentType());
			if (treat.getEnd() != null)
				compartment.addCompartmentType(treat.getEnd(), defaultType);
		}
	}

	/**
	 * Reads the threshold from the element's text. The first condition kind seen is stored in the
	 * field `type` and nothing in the class resets it, so every later condition on this instance,
	 * across all compartments, must be of the same kind, otherwise a ParserException is thrown.
	 * Returns null when the element is neither a time nor a size condition.
	 */
	public Condition getCondition(Element node) throws ParserException {
		//time
		if (DOMHelper.existsTag(node, "timeCondition")) {
			if (type == CONDITION_TYPE.UNKNOWN) {
				type = CONDITION_TYPE.TIMECONDITION;
			}
			if (type != CONDITION_TYPE.TIMECONDITION) {
				throw new ParserException("Either timeCondtion or sizeCondition is allowed!");
			}
			// Non-numeric text throws NumberFormatException, which getCompartment wraps; zero and
			// negative times are rejected.
			double time = Double.parseDouble(node.getTextContent().trim());
			if (time <= 0) {
				throw new ParserException("TimeCondition must have a positive value.");
			}

			return new TimeCondition(time);
		}

		//size
		else if (DOMHelper.existsTag(node, "sizeCondition")) {
			String conditionTest = DOMHelper.getFirstElementAttribute(node, "conditionTest");
			// Returning here happens before `type` is set, so such an element fixes no condition
			// kind; the caller then sees no start or end.
			if (conditionTest == null)
				return null;

			if (type == CONDITION_TYPE.UNKNOWN) {
				type = CONDITION_TYPE.SIZECONDITION;
			}
			if (type != CONDITION_TYPE.SIZECONDITION) {
				throw new ParserException("Either timeCondtion or sizeCondition is allowed!");
			}
			// Parsed as a whole number, so text such as 2.5 fails; the threshold must be at least
			// 1.
			long size = Long.parseLong(node.getTextContent().trim());
			if (size <= 0) {
				throw new ParserException("SizeCondition must have a positive value.");
			}

			return new SizeCondition(Condition.valueOf(conditionTest), size);
		}
		return null;
	}

	/**
	 * Returns the threshold of a time or size condition and -1 for null or any other kind. Valid
	 * thresholds are positive, so compareTo uses a negative value to mean that no end exists.
	 */
	public double getConditionValue(Condition condition) {

		if (condition == null)
			return -1;
		if (condition instanceof TimeCondition) {
			return ((TimeCondition) condition).getCompareTime();
		} else if (condition instanceof SizeCondition) {
			return ((SizeCondition) condition).getCompareSize();
		}
		return -1;
	}

	/**
	 * Sorts the treatments by start, then checks neighbours: every treatment except the last must
	 * have an end, and the next start must not already hold at the previous end. Example: time
	 * treatments 5 to 10 and 8 to 12; the second start is tested at time 10, size 0, and if it
	 * holds there the two overlap and the parse fails.
	 */
	public void checkConsistentOfTreatments() throws ParserException {
		if (treatments.isEmpty())
			return;
		Collections.sort(treatments);
		//for checking inconsistent 
		Condition last = treatments.get(0).getEnd(); // first element is first treatment
		for (int i = 1; i < treatments.size(); i++) {
			Treatment current = treatments.get(i);
			double time = 0;
			long size = 0;
			if (last instanceof TimeCondition) {
				time = ((TimeCondition) last).getCompareTime();
			} else if (last instanceof SizeCondition) {
				size = ((SizeCondition) last).getCompareSize();
			} else {
				// Reached when the previous treatment has no end, so only the last treatment in
				// sorted order may leave its end out.
				throw new ParserException("A treatment with no <end> was found but it follows other treatments!");
			}

			if (current.getStart().isConditionTrue(time, size))
				throw new ParserException("Inconsistent treatment was found at:\"" + current + "\"");
			last = current.getEnd();
		}
	}

	/**
	 * Returns null when the node holds no continuousCompartment tag. The growth function must
	 * exist, while a missing colonization rate id leaves the rate null. The start size comes from
	 * the growth function, and the same primary tumor and resection rules as for discrete
	 * compartments apply. Errors from the ContinuousCompartment constructor are wrapped, and no
	 * local treatments are read here.
	 */
	public Compartment continuousCompartment(Element node) throws ParserException {
		if (!DOMHelper.existsTag(node, "continuousCompartment")) {
			return null;
		}
		String name = DOMHelper.getElementString(node, "name");

		String growthFunctionRef = DOMHelper.getElementAttribute(node, "growthFunction", "functionRef");
		Function growthFunction = maps.getFunction(growthFunctionRef);

		//the growth function must exist
		if (growthFunction == null) {
			throw new ParserException("Could not find the growth function with id: " + growthFunctionRef + ". Maybe a misspelling?");
		}

		String colonizationRef = DOMHelper.getElementAttribute(node, "colonizationRate", "functionRef");
		ColonizationRate colonizationRate = null;
		if (colonizationRef != null) {
			colonizationRate = maps.getColonisationRate(colonizationRef);
		}

		boolean isPrimaryTumor = DOMHelper.getElementBoolean(node, "isPrimaryTumor", false);

		// Example: an ExponentialFunction with a = 1 and c = 2 yields a start size of 3, so the
		// compartment must be the primary tumor.
		long startSize = checkGrowthFunction(growthFunction);

		if (startSize > 1 && !isPrimaryTumor) {
			throw new ParserException("A start size greater than 1 can only be specified for the primary tumor." + " The primary tumor has to be tagged by the tag '<isPrimaryTumor>true</isPrimaryTumor>'.");
		}

		//resection
		double resectionTime = DOMHelper.getElementDouble(node, "resectionTime", 0.0);
		if (resectionTime > 0.0) {
			double remnantFraction = DOMHelper.getElementDouble(node, "remnantFraction", 0.0);
			TreatmentList.getInstance().addTreatment(resectionTime, new ResectionTreatment(remnantFraction));
		}

		try {
			ContinuousCompartment compartment = new ContinuousCompartment(0.0, name, getHostOrgan(node, maps), growthFunction, colonizationRate, isPrimaryTumor);
			DiscreteCompartment successor = getSuccessor(node, compartment);
			compartment.setSuccessor(successor);
			return compartment;
		} catch (MetastaseException e) {
			throw new ParserException(e);
		}

	}

	/**
	 * Derives the tumour size at the start from the parameters of each supported growth function
	 * kind, requires it to be at least 1 and returns it rounded with SpecialMath.round. Any other
	 * function class is rejected.
	 */
	private long checkGrowthFunction(Function growthFunction) throws ParserException {
		if (growthFunction instanceof ConstantFunction) {
			ConstantFunction f = (ConstantFunction) growthFunction;
			if (f.getReturnValue() >= 1)
				return SpecialMath.round(f.getReturnValue());
			else
				throw new ParserException("");
		} else if (growthFunction instanceof LinearFunction) {
			LinearFunction f = (LinearFunction) growthFunction;
			if (f.getN() >= 1)
				return SpecialMath.round(f.getN());
			else
				throw new ParserException("The growth function " + f + " is not correctly parametrisized. "
						+ "To be used as a growth function the parameter 'n' " + "(represents the start size of the tumour) has to be" + " an integer equal or greater than 1!");
		} else if (growthFunction instanceof ExponentialFunction) {
			ExponentialFunction f = (ExponentialFunction) growthFunction;
			// The start value is a + c; for example a = 4 and c = 1.2 give 5.2, which passes the
			// check and is then rounded.
			if ((f.getA() + f.getC()) >= 1)
				return SpecialMath.round(f.getA() + f.getC());
			else
				throw new ParserException("The growth function " + f + " is not correctly parametrisized. "
						+ "To be used as a growth function n = a+c " + "(represents the start size of the tumour) has to be" + " equal or greater than 1!");
		} else if (growthFunction instanceof PowerFunction) {
			PowerFunction f = (PowerFunction) growthFunction;
			if (f.getC() >= 1)
				return SpecialMath.round(f.getC());
			else
				throw new ParserException("The growth function " + f + " is not correctly parametrisized. "
						+ "To be used as a growth function the parameter 'c' " + "(represents the start size of the tumour) has to be" + " equal or greater than 1!");
		} else if (growthFunction instanceof LogFunction) {
			LogFunction f = (LogFunction) growthFunction;
			// The start size may be null for this kind, so it is checked first; when present it is
			// returned without rounding.
			if ((f.getN() != null) && (f.getN() >= 1))
				return f.getN();
			else
				throw new ParserException("The growth function " + f + " is not correctly parametrisized. "
						+ "To be used as a growth function the parameter 'startSize' " + "has to be stated and has to be" + " equal or greater than 1!");
		} else if (growthFunction instanceof GompertzFunction) {
			GompertzFunction f = (GompertzFunction) growthFunction;
			if (f.getN() >= 1)
				return SpecialMath.round(f.getN());
			else
				throw new ParserException("The growth function " + f + " is not correctly parametrisized. "
						+ "To be used as a growth function the parameter 'startSize' " + " has to be equal or greater than 1!");
		} else
			throw new ParserException("Growth function of undefined Function Type " + growthFunction.getClass().getName());
	}

	/**
	 * Returns the successor named by the compartmentRef attribute of the successor element, or
	 * null when there is none. If the referenced compartment is not built yet, the given
	 * compartment is recorded as waiting for that id and null is returned, and
	 * resolveRefCompartment sets it later. The target must be a discrete compartment, because of
	 * the cast.
	 */
	public DiscreteCompartment getSuccessor(Element node, Compartment compartment) {
		String compartmentRef = DOMHelper.getElementAttribute(node, "successor", "compartmentRef");

		if (compartmentRef == null)
			return null;
		//maps search for successor
		DiscreteCompartment successor = (DiscreteCompartment) maps.getCompartment(compartmentRef);
		if (successor == null) {
			logger.fine("ID: " + compartmentRef + " dosn't exists!");
			//remember the reference to resolve it later
			logger.fine("Added " + compartmentRef + " to unreferenced list!");
			maps.putUnreferenced(compartmentRef, ReferenceMap.RefType.COMPARTMENT, compartment);
		}
		return successor;
	}

	/**
	 * Each unreferenced key holds a target id and a reference kind joined by
	 * ReferenceMap.SEPARATOR; the kind part is upper-cased and must name a RefType constant. Each
	 * key's list of waiting objects is handed to the matching resolver together with the target
	 * looked up by id.
	 */
	protected void resolveRefs() throws ParserException {
		logger.fine("#resolve refs: " + maps.getUnreferencedSize());

		for (String key : maps.getUnreferencedKeySet()) {
			String ref = key.split(ReferenceMap.SEPARATOR)[0];
			// This local `type` hides the condition kind field of the same name inside this
			// method.
			ReferenceMap.RefType type = ReferenceMap.RefType.valueOf(key.split(ReferenceMap.SEPARATOR)[1].toUpperCase());

			switch (type) {
				case COMPARTMENT:
					resolveRefCompartment(maps.getCompartment(ref), maps.getUnreferenced(key));
					break;
				case TYPE:
					resolveRefCompartmentType(maps.getCompartmentType(ref), maps.getUnreferenced(key));
					break;
				// Any other RefType value aborts the parse.
				default:
					throw new ParserException("Can't resolve reference:" + type);

			}
		}
	}

	/**
	 * Does nothing if the target id is still unknown, so its waiting list is left untouched.
	 * Otherwise each waiting transfer action or compartment gets the target as successor and is
	 * removed from the list; entries of other classes stay.
	 */
	public void resolveRefCompartment(Compartment compartment, List<Object> list) {
		if (compartment == null)
			return;
		logger.fine("#resolve compartments: " + list.size());

		for (Iterator<Object> iterator = list.iterator(); iterator.hasNext(); ) {
			Object item = iterator.next();

			if (item instanceof TransferToNewContinuousCompartment) {
				((TransferToNewContinuousCompartment) item).setSuccessorOfNewCompartment((DiscreteCompartment) compartment);
				iterator.remove();

			} else if (item instanceof TransferToNewDiscreteCompartment) {
				((TransferToNewDiscreteCompartment) item).setSuccessorOfNewCompartment((DiscreteCompartment) compartment);
				iterator.remove();

			} else if (item instanceof Compartment) {
				((Compartment) item).setSuccessor((DiscreteCompartment) compartment);
				iterator.remove();

			}

		}
	}

	/**
	 * Same pattern for compartment types: only TransferToNewDiscreteCompartment entries get the
	 * new type and are removed; all other entries stay in the list.
	 */
	public void resolveRefCompartmentType(Object type, List<Object> list) {
		if (type == null)
			return;
		logger.fine("#resolve compartment types: " + list.size());
		for (Iterator<Object> iterator = list.iterator(); iterator.hasNext(); ) {
			Object item = iterator.next();

			if (item instanceof TransferToNewDiscreteCompartment) {
				((TransferToNewDiscreteCompartment) item).setNewCompartmentType((DiscreteCompartmentType) type);
				iterator.remove();

			}
		}
	}

	/**
	 * The organ id comes from the organRef attribute of the hostOrgan element and must have been
	 * registered by the hostOrgans block; an unknown id fails the parse.
	 */
	private static HostOrgan getHostOrgan(Element node, ObjectBuffer maps) throws ParserException {
		String hostOrganKey = DOMHelper.getElementAttribute(node, "hostOrgan", "organRef");
		HostOrgan organ = maps.getHostOrgan(hostOrganKey);
		if (organ == null) {
			throw new ParserException("Can't find the host organ with the id '" + hostOrganKey + "'. Maybe a misspelling?");
		}
		return organ;
	}

	/**
	 * UNKNOWN holds until getCondition reads the first valid condition.
	 */
	private enum CONDITION_TYPE {
		TIMECONDITION,
		SIZECONDITION,
		UNKNOWN
	}

	/**
	 * One local treatment: the compartment switches to treatedCompartmentType once start holds
	 * and, if end is set, back again once end holds. It is an inner class so that compareTo can
	 * call getConditionValue.
	 */
	protected class Treatment implements Comparable<Treatment> {
		private Condition start;
		private Condition end;
		private DiscreteCompartmentType treatedCompartmentType;


		public Treatment(Condition start, Condition end, DiscreteCompartmentType treatedCompartmentType) {
			this.start = start;
			this.end = end;
			this.treatedCompartmentType = treatedCompartmentType;
		}

		public Condition getStart() {
			return start;
		}


		public Condition getEnd() {
			return end;
		}


		public DiscreteCompartmentType getTreatedCompartmentType() {
			return treatedCompartmentType;
		}

		//compare only same type!
		@Override
		public int compareTo(Treatment o) {
			// Only start conditions of the same class are ordered; different classes compare as 0.
			// The factor looks only at this treatment's own end: example, this start 10 with end 5
			// against another start 20 gives Double.compare -1, times -1, so 1 and this treatment
			// sorts after the other.
			if (start.getClass().equals(o.getStart().getClass())) {
				//start conditions with same type
				int factor = 1;
				//special case if treatment[0].end is smaller its the same 
				//as if the start will be never happen. So treat as the smallest treatment
				double endValue = getConditionValue(end);
				if (endValue >= 0 && endValue < getConditionValue(start))
					factor *= -1;
				if (start instanceof TimeCondition) {
					TimeCondition time = (TimeCondition) o.getStart();
					return factor * Double.compare(((TimeCondition) start).getCompareTime(), time.getCompareTime());
				} else if (start instanceof SizeCondition) {
					SizeCondition size = (SizeCondition) o.getStart();
					return factor * Long.compare(((SizeCondition) start).getCompareSize(), size.getCompareSize());
				}
			}
			return 0;
		}

		@Override
		public String toString() {
			// Used in error messages; a missing end prints as null.
			return "start:\"" + start.toString() + "\" + end:\"" + (end == null ? "null" : end.toString()) + "\"";
		}

	}

}
