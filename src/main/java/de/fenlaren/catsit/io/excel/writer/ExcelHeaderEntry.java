/*
 * Holds the title, unit and comment of one header column. The title must be non-empty, while a
 * null or empty unit or comment is stored as an empty string, so the getters never return null.
 */
package de.fenlaren.catsit.io.excel.writer;

/**
 * 
 * ExcelHeaderEntry represents a single cell in the header
 * 
 *
 */
public class ExcelHeaderEntry {

	private String title;
	private String unit;
	private String comment;

	public ExcelHeaderEntry(String title, String unit, String comment) {

		if (title == null || title.isEmpty())
			throw new IllegalArgumentException("title mustn't be null or empty");
		this.title = title;

		if (unit == null || unit.isEmpty())
			this.unit = "";
		else
			this.unit = unit;

		if (comment == null || comment.isEmpty())
			this.comment = "";
		else
			this.comment = comment;

	}

	public String getTitle() {
		return title;
	}

	public String getUnit() {
		return unit;
	}

	public String getComment() {
		return comment;
	}
}
