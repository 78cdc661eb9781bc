/*
 * Snapshot of the whole simulation at one time step, with no setters. It adds primary-tumour and
 * blood-stream cell counts to the fields shared by every record. The constructor rejects any
 * negative count or time but accepts zero. equals and hashCode both use all seven fields, so two
 * records built from the same values compare equal and hash alike.
 */
package de.fenlaren.catsit.io.excel.writer;

import de.fenlaren.catsit.support.LogSampleHistogram;

/**
 * 
 * ExcelRecordMain represents a single record in the main buffer
 *
 */
public class ExcelRecordMain implements ExcelRecord {

	private long time;
	private double timeInDays;
	private long cellsInPrimaryTumor;
	private long cellsInBloodStream;
	private long numberOfMetastases;
	private long cellsInAllMetastases;
	/**
	 * Not checked by the constructor, so it may hold null.
	 */
	private LogSampleHistogram histogram;

	public ExcelRecordMain(long time, double timeInDays, long cellsInPrimaryTumor,
			long cellsInBloodStream, long numberMetastases, long cellsInMetastases,
			LogSampleHistogram histogram) {

		// Zero passes for every value, e.g. a record at time 0 with no cells anywhere. Only the
		// sign is tested, so the counts are not checked against each other.
		if (time < 0 || timeInDays < 0 || cellsInPrimaryTumor < 0 || cellsInBloodStream < 0
				|| numberMetastases < 0 || cellsInMetastases < 0)
			throw new IllegalArgumentException("At least one argument is negative");

		this.time = time;
		this.timeInDays = timeInDays;
		this.cellsInPrimaryTumor = cellsInPrimaryTumor;
		this.cellsInBloodStream = cellsInBloodStream;
		this.numberOfMetastases = numberMetastases;
		this.cellsInAllMetastases = cellsInMetastases;
		this.histogram = histogram;
	}

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getHistogram()
	 */
	@Override
	public LogSampleHistogram getHistogram() {
		return histogram;
	}

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getTime()
	 */
	@Override
	public long getTime() {
		return time;
	}

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getTimeInDays()
	 */
	@Override
	public double getTimeInDays() {
		return timeInDays;
	}

	public long getCellsInPrimaryTumor() {
		return cellsInPrimaryTumor;
	}

	public long getCellsInBloodStream() {
		return cellsInBloodStream;
	}

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getNumberMetastases()
	 */
	@Override
	public long getNumberMetastases() {
		return numberOfMetastases;
	}

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getCellsInMetastases()
	 */
	@Override
	public long getCellsInMetastases() {
		return cellsInAllMetastases;
	}

	@Override
	public int hashCode() {

		// Uses the usual 31-based combination. Each long is folded to an int by XOR of its upper
		// and lower 32 bits, e.g. time 5 folds to 5 because its upper half is zero.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (cellsInBloodStream ^ (cellsInBloodStream >>> 32));
		result = prime * result + (int) (cellsInAllMetastases ^ (cellsInAllMetastases >>> 32));
		result = prime * result + (int) (cellsInPrimaryTumor ^ (cellsInPrimaryTumor >>> 32));
		result = prime * result + ((histogram == null) ? 0 : histogram.hashCode());
		result = prime * result + (int) (numberOfMetastases ^ (numberOfMetastases >>> 32));
		result = prime * result + (int) (time ^ (time >>> 32));
		long temp;
		// timeInDays is hashed through its raw IEEE bit pattern, folded the same way as the long
		// fields.
		temp = Double.doubleToLongBits(timeInDays);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Compares exact runtime classes, so an instance of a subclass never equals an instance of
		// this class, and neither does an ExcelRecordSingleHostOrgan.
		if (getClass() != obj.getClass())
			return false;

		ExcelRecordMain other = (ExcelRecordMain) obj;
		// Fields are compared one at a time, and the first mismatch returns false.
		if (time != other.time)
			return false;

		if (timeInDays != other.timeInDays)
			return false;

		if (cellsInPrimaryTumor != other.cellsInPrimaryTumor)
			return false;

		if (cellsInBloodStream != other.cellsInBloodStream)
			return false;

		if (numberOfMetastases != other.numberOfMetastases)
			return false;

		if (cellsInAllMetastases != other.cellsInAllMetastases)
			return false;

		// A null histogram equals only another null histogram. Otherwise the comparison is
		// delegated to LogSampleHistogram.equals.
		return histogram == null ? other.histogram == null : histogram.equals(other.histogram);
	}
}
