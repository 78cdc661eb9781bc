package de.fenlaren.catsit.io.excel.writer;

/**
 * Use this exception instances in wrapped Exceptions by ExcelWriter to provided wrapped approach.
 */
public class ExcelWriterException extends Exception {

	/**
	 * Used for ExcelWriter's own checks, such as an empty buffer or histogram mismatch.
	 */
	public ExcelWriterException(String message) {
		super(message);
	}
	
	/**
	 * Wraps underlying failures and keeps them as the cause.
	 */
	public ExcelWriterException(Throwable cause){
		super(cause);
	}
}
