package de.fenlaren.catsit.io.xml;

import de.fenlaren.catsit.base.MetastaseException;

import java.util.Iterator;
import java.util.List;

/**
 * Exception for all Parsing issues.
 * 
 * 
 */
public class ParserException extends MetastaseException {
	/** Serial UID for serializable classes */
	private static final long serialVersionUID = -5236881557258982289L;

	/**
	 * Creates a new instance with a single new error message
	 * 
	 * @param message
	 *            the error message
	 */
	public ParserException(String message) {
		super(message);
	}

	/**
	 * Creates a new instance with several error messages
	 * 
	 * @param messages
	 *            the error messages
	 */
	public ParserException(List<String> messages) {
		// The messages are joined into one text, one message per line.
		super(getMessage(messages));
	}

    public ParserException(Throwable cause) {
        super(cause);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

	/**
	 * Generates a new error message: one or several Strings, every error
	 * message in a single line.
	 * 
	 * @param messages
	 *            the error messages
	 * @return the new message.
	 */
	private static String getMessage(List<String> messages) {
		// For example, ["a", "b"] becomes "a\nb". trim drops the trailing newline, and an empty
		// list gives an empty message.
		String message = "";
		Iterator<String> itMessage = messages.iterator();
		while (itMessage.hasNext()) {
			message += itMessage.next() + "\n";
		}
		return message.trim();
	}
}
