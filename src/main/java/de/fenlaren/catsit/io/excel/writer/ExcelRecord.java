/*
 * Read-only contract for one timed record: time in two units, metastasis count and cells, and a
 * histogram.
 */
package de.fenlaren.catsit.io.excel.writer;

import de.fenlaren.catsit.support.LogSampleHistogram;

/**
 * 
 * Interface for ExcelRecord
 *
 */
public interface ExcelRecord {

	public long getTime();

	public double getTimeInDays();

	public long getNumberMetastases();

	public long getCellsInMetastases();

	public LogSampleHistogram getHistogram();
}
