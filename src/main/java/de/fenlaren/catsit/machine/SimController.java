/*
 * Sets up and runs one simulation from an Excel output file and sheet name plus a configuration
 * and a technical XML file. It parses both files and fills the EventList singleton with print,
 * treatment and first tumor events. It then executes events in time order until the list is empty
 * or the simulated duration has passed, and finally writes the results that the PrintStatus action
 * collected to the Excel sheet. The command-line constructor runs the simulation at once, while
 * the four-argument constructor only stores its arguments, so its caller must call run()
 * afterwards.
 */
package de.fenlaren.catsit.machine;

import de.fenlaren.catsit.WrongArgumentsException;
import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.Event;
import de.fenlaren.catsit.base.GlobalEvent;
import de.fenlaren.catsit.base.LocalEvent;
import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.base.eventactions.globaleventactions.ExternalBeamRadiation;
import de.fenlaren.catsit.base.eventactions.globaleventactions.PrintStatus;
import de.fenlaren.catsit.base.eventactions.globaleventactions.Radioembolization;
import de.fenlaren.catsit.base.eventactions.globaleventactions.Radioimmunotherapy;
import de.fenlaren.catsit.base.eventactions.localeventactions.Resection;
import de.fenlaren.catsit.base.treatments.ChemoTreatment;
import de.fenlaren.catsit.base.treatments.ExternalBeamTreatment;
import de.fenlaren.catsit.base.treatments.RadioembolizationTreatment;
import de.fenlaren.catsit.base.treatments.RadioimmunoTreatment;
import de.fenlaren.catsit.base.treatments.ResectionTreatment;
import de.fenlaren.catsit.base.treatments.Treatment;
import de.fenlaren.catsit.base.treatments.TreatmentList;
import de.fenlaren.catsit.io.excel.writer.ExcelWriter;
import de.fenlaren.catsit.io.excel.writer.ExcelWriterException;
import de.fenlaren.catsit.io.xml.MPMLParser;
import de.fenlaren.catsit.io.xml.MPMLParserImpl;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimController {

	private final static Logger logger = Logger
			.getLogger("metastase.machine");
	private static final String USAGE_STRING = "usage: java -jar CaTSiT.jar simulate excelFile excelSheetName configFile technicalFile";

	private String config, technical, excelFileName, excelSheetName;
	private EventList theEventList;

	/**
	 * The constructor used for executing through command line only.
	 * 
	 * @param args
	 *            The command line arguments.
	 * @throws MetastaseException
	 */
	public SimController(final String[] args) throws MetastaseException {
		// The arguments must be parsed first, because run reads the stored paths.
		parseCommandline(args);
		run();
	}

	/**
	 * The constructor used from the GUI or testing to run a simulation.
	 * 
	 * @param excelFileName
	 * @param excelSheetName
	 * @param config
	 * @param technical
	 * @throws MetastaseException
	 */
	public SimController(final String excelFileName, final String excelSheetName, final String config,
			final String technical) throws MetastaseException {

		// Any null argument is rejected with the usage message, and an empty Excel or sheet name
		// is rejected separately. Unlike the command-line path, this path stores the names as
		// given: it strips no quotes, appends no .xlsx and checks no file for existence.
		if (excelFileName != null && excelSheetName != null && config != null && technical != null) {
			if (excelFileName.length() < 1) {
				throw new WrongArgumentsException("Please state an excel file name!");
			}

			this.excelFileName = excelFileName;

			if (excelSheetName.length() < 1) {
				throw new WrongArgumentsException("Please state an excel sheet name!");
			}

			this.excelSheetName = excelSheetName;

			this.config = getXMLFile(config);

			if (technical != null) {
				this.technical = getXMLFile(technical);
			}
		} else {
			throw new WrongArgumentsException(
					"Missing arguments. " + USAGE_STRING);
		}
	}

	private void parseCommandline(final String[] args)
			throws MetastaseException {
		// Exactly four arguments are required: Excel file, sheet name, configuration file and
		// technical file.
		if (args.length != 4) {
			throw new WrongArgumentsException(
					"Missing arguments. " + USAGE_STRING);
		}

		// Quotes are stripped and a missing .xlsx suffix is appended, so "results" becomes
		// "results.xlsx".
		excelFileName = args[0].replace("\"", "");
		if (!excelFileName.endsWith(".xlsx")) {
			excelFileName = excelFileName + ".xlsx";
		}

		excelSheetName = args[1];
		config = getXMLFile(args[2].replace("\"", ""));
		technical = getXMLFile(args[3].replace("\"", ""));

		if (!new File(config).exists()) {
			throw new WrongArgumentsException("The configuration file " + config
					+ " does not exists!");
		}

		if (!new File(technical).exists()) {
			throw new WrongArgumentsException(
					"The technical configuration file " + technical
							+ " does not exists!");
		}

		File folder = new File(excelFileName).getParentFile();
		// no parent folder means the current working directory
		if (folder != null && !folder.exists()) {
			logger.info("The folder " + folder
					+ " does not exists. Will create it now");
			// mkdirs creates every missing level; a false result stops the run before any
			// simulation starts.
			boolean created = folder.mkdirs();
			if (!created) {
				throw new MetastaseException(
						"Could not create the folder structure: " + folder
								+ ". Please created it manually and restart the simulation.");
			}
		}

		logger.info("Parameters are: " + "config=" + config + ", technical="
				+ technical);
	}

	private String getXMLFile(final String file)
			throws MetastaseException {
		// Only the suffix is checked, case-sensitively, so "model.XML" is rejected; file existence
		// is checked by the caller.
		if (file.endsWith(".xml")) {
			return file;
		} else {
			throw new WrongArgumentsException(
					"The configuration and technical description has to be a xml file!");
		}
	}

	public void run() throws MetastaseException {
		// Any failure, including parser and writer exceptions and errors, is logged here and
		// passed to the caller as a MetastaseException.
		try {
			theEventList = EventList.getInstance();
			MPMLParser parser = new MPMLParserImpl();

			// The technical data is read first because it sets the log level and the deadline that
			// every later step uses.
			Technical technicalData = parser.getTechnical(technical);

			if (technicalData.isDebugMode()) {
				logger.getParent().setLevel(Level.INFO);
			} else {
				logger.getParent().setLevel(Level.WARNING);
			}

			logger.info("technicalData: " + technicalData);
			// The deadline is in minutes, the time unit of all events here.
			theEventList.setDeadline(technicalData.getDurationInMinutes());

			Compartment primaryTumor = parser.getCompartment(config);
			logger.fine("primaryTumor: " + primaryTumor);

			// The primary tumor's successor is marked as the blood stream and passed to the print
			// action together with the tumor.
			DiscreteCompartment bloodStream = primaryTumor.getSuccessor();
			bloodStream.setBloodStream(true);
			logger.fine("bloodStream: " + bloodStream);

			ExcelWriter excelWriter = new ExcelWriter(parser.getHostOrgans());

			// The sheet name is checked before simulating, so a clash fails early instead of after
			// the whole run.
			if (!excelWriter.isSheetNameAvailable(excelFileName,
					excelSheetName)) {
				logger.warning("Sheetname allready in use");
				throw new ExcelWriterException("Sheetname allready in use");
			}

			PrintStatus print = new PrintStatus("print data", primaryTumor,
					bloodStream, parser.getHostOrgans(), excelWriter);

			// Print and treatment events are queued before the first tumor event, and a dormant
			// primary tumor gets no initial event here.
			createPlotEvents(print, technicalData);

			createTreatmentEvents(primaryTumor);

			if (!primaryTumor.isDormant()) {
				primaryTumor.createFirstEvent(0);
			}
			long stepCounter = 0;
			// Events are taken from the front of the list, and the first one past the duration
			// ends the loop without being executed. Every tenth step logs the time in days; for
			// example, 2880 minutes is logged as 2.0.
			while (true) {
				if (theEventList.isEmpty()) {
					logger.info("eventList empty, terminating");
					break;
				}
				Event event = theEventList.nextEvent();
				double eventTime = event.getTime();
				if (eventTime > technicalData.getDurationInMinutes()) {
					break;
				}
				event.execute();
				if (stepCounter % 10 == 0) {
					logger.info("at step " + stepCounter + " and time "
							+ eventTime / 24. / 60.);
				}
				stepCounter += 1;
			}
			logger.info("terminated at step " + stepCounter);

			logger.info("finished sim run\n\n\n");
			// Output is written only after the loop ends normally; an exception in any event skips
			// this write and is rethrown by the catch below.
			excelWriter.writeAllBuffers(excelFileName, excelSheetName);
			logger.info("stopping SW\n\n");
		} catch (Throwable t) {
			logger.severe(t.getMessage());
			throw t instanceof MetastaseException ? (MetastaseException) t : new MetastaseException(t);
		}
	}

	private void createPlotEvents(PrintStatus printAction,
			Technical technicalData) {
		double startTime = 0.0;
		double endTime = technicalData.getDurationInMinutes();
		double timeStep = technicalData.getTimeStepsForSavingInMinutes();
		// Queues one print event per saving step from 0 up to and including the duration; a 10-day
		// run saved daily gets 11 events, at 0, 1440, …, 14400 minutes.
		for (double t = startTime; t <= endTime; t += timeStep) {
			theEventList.addEvent(new GlobalEvent(printAction, t));
		}
	}

	@SuppressWarnings("unused")
	private void createTreatmentEvents(Compartment primaryTumor) {
		// Reads the TreatmentList singleton that GlobalTreatmentBuilder.parse fills; each entry
		// becomes an event at its stored time.
		for (TreatmentList.TreatmentEntry treatmentEntry : TreatmentList
				.getInstance()) {
			Treatment treatment = treatmentEntry.treatment;
			// Resection and external beam radiation act on the primary tumor, so they are
			// scheduled only when it is a DiscreteCompartment; otherwise the entry is dropped.
			if (treatment instanceof ResectionTreatment) {
				if (primaryTumor instanceof DiscreteCompartment) {

					LocalEvent resection = new LocalEvent(new Resection(
							"resection of the primary tumor",
							(ResectionTreatment) treatment),
							treatmentEntry.time, primaryTumor);

					theEventList.addEvent(resection);
				}
			} else if (treatment instanceof ExternalBeamTreatment) {
				if (primaryTumor instanceof DiscreteCompartment) {
					GlobalEvent ebr = new GlobalEvent(
							new ExternalBeamRadiation(
									"External beam radiation of the primary tumor",
									(ExternalBeamTreatment) treatment),
							treatmentEntry.time);

					theEventList.addEvent(ebr);
				}
			} else if (treatment instanceof RadioembolizationTreatment) {
				GlobalEvent radioembolization = new GlobalEvent(new Radioembolization(
						"Radioembolization",
						(RadioembolizationTreatment) treatment),
						treatmentEntry.time);

				theEventList.addEvent(radioembolization);
			} else if (treatment instanceof RadioimmunoTreatment) {
				GlobalEvent radioimmunotherapy = new GlobalEvent(new Radioimmunotherapy(
						"Radioimmunotherapy",
						(RadioimmunoTreatment) treatment),
						treatmentEntry.time);

				theEventList.addEvent(radioimmunotherapy);
			} else if (treatment instanceof ChemoTreatment) {
			}
		}
	}
}
