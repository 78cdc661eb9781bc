/*
 * Snapshot of one host organ at one time step, carrying only the fields shared by every record:
 * time in two units, metastasis count, cells in those metastases and a histogram. The constructor
 * rejects negatives but allows zero. equals and hashCode cover all five fields.
 */
package de.fenlaren.catsit.io.excel.writer;

import de.fenlaren.catsit.support.LogSampleHistogram;

/**
 * 
 * ExcelRecordSingleHostOrgan represents a single record in a host organ
 * buffer
 *
 */
public class ExcelRecordSingleHostOrgan implements ExcelRecord {

	private long time;
	private double timeInDays;
	private long numberMetastases;
	private long cellsInMetastases;
	/**
	 * May be null, because the constructor does not check it.
	 */
	private LogSampleHistogram histogram;

	public ExcelRecordSingleHostOrgan(long time, double timeInDays, long numberMetastases,
			long cellsInMetastases, LogSampleHistogram histogram) {

		// Same sign check as the main record, e.g. numberMetastases 0 with cellsInMetastases 0 is
		// accepted, while -1 for either throws.
		if (time < 0 || timeInDays < 0 || numberMetastases < 0 || cellsInMetastases < 0)
			throw new IllegalArgumentException("At least one argument is negative");

		this.time = time;
		this.timeInDays = timeInDays;
		this.numberMetastases = numberMetastases;
		this.cellsInMetastases = cellsInMetastases;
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

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getNumberMetastases()
	 */
	@Override
	public long getNumberMetastases() {
		return numberMetastases;
	}

	/* (non-Javadoc)
	 * @see de.fenlaren.catsit.io.excel.writer.ExcelRecord#getCellsInMetastases()
	 */
	@Override
	public long getCellsInMetastases() {
		return cellsInMetastases;
	}

	@Override
	public int hashCode() {

		// Folds each long by XOR of its high and low halves and mixes them with multiplier 31.
		// timeInDays goes in last through its bit pattern.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (cellsInMetastases ^ (cellsInMetastases >>> 32));
		result = prime * result + ((histogram == null) ? 0 : histogram.hashCode());
		result = prime * result + (int) (numberMetastases ^ (numberMetastases >>> 32));
		result = prime * result + (int) (time ^ (time >>> 32));
		long temp;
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

		// An exact class match is required, so this record never equals an ExcelRecordMain, even
		// when they share the same values.
		if (getClass() != obj.getClass())
			return false;

		ExcelRecordSingleHostOrgan other = (ExcelRecordSingleHostOrgan) obj;
		if (time != other.time)
			return false;

		if (timeInDays != other.timeInDays)
			return false;

		if (numberMetastases != other.numberMetastases)
			return false;

		if (cellsInMetastases != other.cellsInMetastases)
			return false;

		// A null histogram is equal only to another null histogram, and otherwise
		// LogSampleHistogram.equals decides.
		return histogram == null ? other.histogram == null : histogram.equals(other.histogram);
	}
}
