package de.fenlaren.catsit.io.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * An Exception handler for xml parsing.
 *
 *
 */
public class ParserErrorHandler implements ErrorHandler {
	/** Reference to the system logger. */
	private static final Logger logger = Logger.getLogger("metastase.support.xml");

	/** A List to hold all error messages */
	private List<String> errors = new ArrayList<>();

	@Override
	public void error(SAXParseException exception) throws SAXParseException {
		// Recoverable errors are only collected, so parsing goes on. Callers check errors()
		// afterwards.
		errors.add(exception.getMessage());
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXParseException {
		logger.severe("Fatal error while parsing: " + exception.getMessage());
		// Rethrowing aborts the parse. The message is logged here because it is never added to the
		// error list.
		throw exception;
	}

	@Override
	public void warning(SAXParseException exception) {
		// Warnings go into the same list, so errors() counts them as well.
		errors.add(exception.getMessage());
	}

	/** @return the errors */
	public List<String> getErrors() {
		// This is the live list, not a copy.
		return errors;
	}

	/** @return the number of errors */
	public int errors() {
		return errors.size();
	}

}
