package de.fenlaren.catsit.io.excel.writer;

import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.support.HistogramEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * ExcelWriter provides functionality for writing a specific data set into a XLSX
 * file
 * 
 * 
 */
public class ExcelWriter {

	private static final Logger logger = Logger.getLogger("metastase.io");
	private List<ExcelRecordMain> mainBuffer;
	/**
	 * Keyed by organ name, so organs with the same name share one buffer and one output file.
	 */
	private Map<String, List<ExcelRecordSingleHostOrgan>> hostOrganBuffers;
	/**
	 * Set by createHeaderEntryList for the file being written; writeBody reads it, so the header
	 * must be built first.
	 */
	private int numberOfHeaderElements;

	public ExcelWriter(List<HostOrgan> hostOrgans) {

		if (hostOrgans == null)
			throw new IllegalArgumentException("hostOrgans must not be null");
		else if (hostOrgans.isEmpty())
			throw new IllegalArgumentException("hostOrgans must not be empty");

		mainBuffer = new ArrayList<ExcelRecordMain>();
		hostOrganBuffers = new HashMap<String, List<ExcelRecordSingleHostOrgan>>();

		for (HostOrgan organ : hostOrgans) {

			// Only organs with this flag get a buffer and their own file.
			if (organ.isPrintFileForHostOrgan())
				hostOrganBuffers.put(organ.getName(),
						new ArrayList<ExcelRecordSingleHostOrgan>());
		}
	}

	public void bufferMainRecord(ExcelRecordMain record) {
		mainBuffer.add(record);
	}

	public void bufferHostOrganRecord(String organName,
			ExcelRecordSingleHostOrgan record) {
		// organName must be one registered in the constructor; otherwise get returns null and add
		// throws NullPointerException.
		hostOrganBuffers.get(organName).add(record);
	}

	public int getMainBufferSize() {
		return mainBuffer.size();
	}

	public int getOrganBufferSize(String organName) {
		return hostOrganBuffers.get(organName).size();
	}

	/**
	 * Checks, if a specific sheet name in a excel document is available
	 * 
	 * @param filePath
	 *            Path of the main excel file
	 * @param sheetName
	 *            Name of the sheet which is searched
	 * @return True if the sheet name is available. Otherwhise false
	 * @throws FileNotFoundException
	 *             The main excel file wasn't found
	 * @throws IOException
	 */
	public boolean isSheetNameAvailable(String filePath, String sheetName) throws FileNotFoundException, IOException {

		// Get excel file
		final File mainFile = new File(filePath);

		// Get file path without file extension
		final String filePathNoExtension = mainFile.getAbsolutePath().substring(0,
				mainFile.getAbsolutePath().lastIndexOf('.'));

		// False if any target file already has the sheet. writeBuffer rejects a taken name, so
		// checking first avoids failing after some files were already written.
		boolean available = true;

		for (String hostOrgan : hostOrganBuffers.keySet()) {

			// For "run.xlsx" and organ X this is "run_X.xlsx", next to the main file.
			final File excelFile = new File(filePathNoExtension + "_" + hostOrgan + ".xlsx");

			if (excelFile.exists()) {
				final Workbook workbook = new XSSFWorkbook(new FileInputStream(excelFile));

				if (workbook.getSheet(sheetName) != null)
					available = false;
			}
		}

		if (mainFile.exists()) {
			final Workbook workbook = new XSSFWorkbook(new FileInputStream(mainFile));

			if (workbook.getSheet(sheetName) != null)
				available = false;
		}

		return available;
	}

	private void checkFile(String fileName) {
		if (fileName == null)
			throw new IllegalArgumentException("fileName must not be null");
		if (fileName.isEmpty())
			throw new IllegalArgumentException("fileName must not be empty");
		if (!fileName.endsWith(".xlsx"))
			throw new IllegalArgumentException("Wrong fileextention");
	}

	/**
	 * Writes all buffered records into the given Excel file. Creates the excel
	 * file and sub files, if they don't exists in the file system
	 * 
	 * @param filePath
	 *            Main Excel file name
	 * @param sheetName
	 *            Name of the excel sheet, where the buffers are written to.
	 * @throws ExcelWriterException
	 */
	public void writeAllBuffers(String filePath, String sheetName) throws ExcelWriterException {
		// The main file is written before the organ files. If a later file fails, earlier ones are
		// already saved and their buffers cleared.
		checkFile(filePath);

		// Get excel file
		final File mainFile = new File(filePath);

		// Get file path without file extension
		final String filePathNoExtension = mainFile.getAbsolutePath().substring(0,
				mainFile.getAbsolutePath().lastIndexOf('.'));

		// Write main buffer to file
		writeBuffer(filePath, sheetName, this.mainBuffer, true);

		// Write each host organ buffer to its separate excel file
		for (String hostOrgan : hostOrganBuffers.keySet()) {
			// Every buffer must hold at least one record, or checkNumberOfHistogramEntries fails
			// for that file. HashMap order makes the organ write order unspecified.
			writeBuffer(filePathNoExtension + "_" + hostOrgan + ".xlsx", sheetName,
					hostOrganBuffers.get(hostOrgan), false);
		}
	}

	/**
	 * Writes all records from a specific buffer into a given Excel file
	 * 
	 * @param fileName
	 *            Name of the Excel file
	 * @param sheetName
	 *            Name of the excel sheet, where the buffers are written to.
	 * @param buffer
	 *            Buffer with the Excel entries
	 * @throws ExcelWriterException
	 */
	private void writeBuffer(String fileName, String sheetName,
			List<? extends ExcelRecord> buffer, boolean mainFile) throws ExcelWriterException {

		// Also rejects any name not ending in ".xlsx".
		checkFile(fileName);

		final File file = new File(fileName);

		OutputStream outStream = null;

		try {

			Workbook workbook;
			logger.info("opening/creating workbook");
			// An existing workbook is extended with a new sheet. Otherwise a new workbook is
			// created.
			if (file.exists()) {
				workbook = new XSSFWorkbook(new FileInputStream(file));
			} else {
				workbook = new XSSFWorkbook();
			}

			logger.info("creating sheet");
			if (workbook.getSheet(sheetName) != null)
				throw new IllegalArgumentException("sheetname allready in use");
			Sheet sheet = workbook.createSheet(sheetName);

			logger.info("fixing the header");
			// Freezes the three header rows (title, unit, comment) and no columns, so the data
			// starts scrolling at row index 3.
			sheet.createFreezePane(0, 3, 0, 3);

			logger.info("writing header");
			// The header must come first. It sets numberOfHeaderElements and leaves rows 0 to 2,
			// which writeBody checks.
			this.writeHeader(sheet, buffer, mainFile);

			logger.info("writing data");
			this.writeBody(sheet, buffer, mainFile);

			logger.info("writing file");
			outStream = new FileOutputStream(file);
			workbook.write(outStream);
			
		} catch (Exception e) {
			logger.warning(e.getMessage());
			
			// Avoids wrapping an ExcelWriterException inside another one.
			if(e instanceof ExcelWriterException)
				throw (ExcelWriterException)e;
			throw new ExcelWriterException(e);

		} finally {

			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
					
					throw new ExcelWriterException(e);
				}
		
		}
		logger.info("finished writing into excel file");
		// Reached only after a successful write, so a failed write leaves the records buffered.
		buffer.clear();
	}

	/**
	 * Check, if all histograms have the same size
	 * 
	 * @param buffer
	 *            The buffer with the records to be check
	 * @return Number of buckets of the histograms
	 * @throws ExcelWriterException
	 */
	private int checkNumberOfHistogramEntries(List<? extends ExcelRecord> buffer)
			throws ExcelWriterException {

		// Buffer hasn't any records
		if (buffer.size() == 0)
			throw new ExcelWriterException("No records in buffer");
		
		// All histograms must have this bucket count, because each bucket adds two columns.
		int comparisionValue = buffer.get(0).getHistogram().getBuckets().size();

		for (ExcelRecord entry : buffer) {

			if (entry.getHistogram() == null)
				throw new ExcelWriterException("No histogram found for current entry ("
						+ entry.getTimeInDays() + ")");

			int size = entry.getHistogram().getBuckets().size();

			if (comparisionValue != size)
				throw new ExcelWriterException("Histogram invalid");
		}
		return comparisionValue;
	}

	/**
	 * The method checks, if an excel sheet contains only the header and appends
	 * the records below it
	 * 
	 * @param sheet
	 *            Excel sheet, where the records are to be appended
	 * @param buffer
	 *            Records to be appended
	 * @param mainFile
	 *            Is this the main excel file?
	 * @throws ExcelWriterException
	 */
	private void writeBody(Sheet sheet, List<? extends ExcelRecord> buffer, boolean mainFile)
			throws ExcelWriterException {

		// getLastRowNum is zero-based, so after the three header rows this is 2 + 1 = 3, the first
		// data row.
		int lastRowIndex = sheet.getLastRowNum() + 1;
		if (lastRowIndex != 3)
			throw new ExcelWriterException(
					"lastRowIndex should be three. Did you forgot to call writeHeader() first?");

		// Cache, where the data row is stored
		ArrayList<Double> data = new ArrayList<>();

		for (ExcelRecord entry : buffer) {

			final Row row = sheet.createRow(lastRowIndex++);
			Cell cell;
			
			data.clear();
			int cellNumber = 0;

			// Numeric cells hold doubles, so counts above 2^53 are no longer exact.
			data.add((double) entry.getTime());
			data.add(entry.getTimeInDays());
			
			// When mainFile is true every entry must be an ExcelRecordMain, or the cast throws.
			if(mainFile){
				data.add((double) ((ExcelRecordMain)entry).getCellsInPrimaryTumor());
				data.add((double) ((ExcelRecordMain)entry).getCellsInBloodStream());
				
			}
			data.add((double) entry.getNumberMetastases());
			data.add((double) entry.getCellsInMetastases());

			if (entry.getHistogram() != null)
				for (HistogramEntry he : entry.getHistogram().getBuckets()) {
					// Each bucket adds an upper-limit column and a count column, in that order.
					data.add(he.getUpperLimit());
					data.add((double) he.getN());
				}
			
			// Example: a main record with 5 buckets has 6 + 2*5 = 16 values.
			if(numberOfHeaderElements != data.size())
				throw new ExcelWriterException("data doesn't fit the header");
			
			for (cellNumber = 0; cellNumber < this.numberOfHeaderElements; cellNumber++) {
				cell = row.createCell(cellNumber, CellType.NUMERIC);
				cell.setCellValue(data.get(cellNumber));
			}
		}
	}

	/**
	 * The method writes the header rows into an excel sheet depending on the
	 * number of histogram entries
	 * 
	 * @param sheet
	 *            Excel sheet, where the header is to be appended
	 * @param buffer
	 *            Buffer with the entries
	 * @throws ExcelWriterException
	 */
	private void writeHeader(Sheet sheet, List<? extends ExcelRecord> buffer, boolean mainFile)
			throws ExcelWriterException {

		// Fails on an empty buffer, a null histogram, or unequal bucket counts.
		final int numberHistogramEntries = checkNumberOfHistogramEntries(buffer);
		final List<ExcelHeaderEntry> headers = createHeaderEntryList(numberHistogramEntries, mainFile);

		Row row0 = sheet.createRow(0);
		Row row1 = sheet.createRow(1);
		Row row2 = sheet.createRow(2);

		// Row 0 holds the titles, row 1 the units, and row 2 the comments.
		for (int cellNumber = 0; cellNumber < numberOfHeaderElements; cellNumber++) {
			Cell cell = row0.createCell(cellNumber, CellType.STRING);
			cell.setCellValue(headers.get(cellNumber).getTitle());

			cell = row1.createCell(cellNumber, CellType.STRING);
			cell.setCellValue(headers.get(cellNumber).getUnit());

			cell = row2.createCell(cellNumber, CellType.STRING);
			cell.setCellValue(headers.get(cellNumber).getComment());
		}
	}

	/**
	 * Creates a list of excel header entries dependent from the number of
	 * histogram entries
	 * 
	 * @param numberHistogramEntries
	 *            Number of histogram entries
	 * @return List<ExcelHeaderEntry> with the header entries
	 */
	private List<ExcelHeaderEntry> createHeaderEntryList(int numberHistogramEntries, boolean mainFile) {

		// Column order here must match the order in which writeBody fills data.
		final List<ExcelHeaderEntry> headers = new ArrayList<ExcelHeaderEntry>();

		headers.add(new ExcelHeaderEntry("time", "minutes", ""));
		headers.add(new ExcelHeaderEntry("time", "days", ""));
		
		if(mainFile){
			headers.add(new ExcelHeaderEntry("# cells primary", "", ""));
			headers.add(new ExcelHeaderEntry("# cells blood stream", "", ""));
		}
		
		headers.add(new ExcelHeaderEntry("# metastases", "", ""));
		headers.add(new ExcelHeaderEntry("# cells all metastases", "", ""));

		for (int i = 0; i < numberHistogramEntries; i++) {
			headers.add(new ExcelHeaderEntry("uL_" + String.valueOf(i), "", ""));
			headers.add(new ExcelHeaderEntry("n_" + String.valueOf(i), "", ""));
		}
		
		// Main file: 6 + 2n columns; organ file: 4 + 2n columns, for n buckets.
		numberOfHeaderElements = headers.size();

		return headers;
	}
}
