package de.fenlaren.catsit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlaren.catsit.base.CompartmentInventory;
import de.fenlaren.catsit.base.treatments.TreatmentList;
import de.fenlaren.catsit.machine.EventList;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Input files made from the README's example, and the rows of written workbooks.
 */
public class TestFiles {

	/** Discards the process-wide event list, treatment list and compartments. */
	public static void resetSingletons() {
		EventList.reset();
		TreatmentList.reset();
		CompartmentInventory.reset();
		CompartmentInventory.resetCompartmentCounter();
	}

	/** Writes examples/config.xml to dir/name with each text replaced by the one after it. */
	public static Path config(Path dir, String name, String... replacements) throws IOException {
		String xml = Files.readString(Path.of("examples/config.xml"));
		for (int i = 0; i < replacements.length; i += 2) {
			assertTrue(xml.contains(replacements[i]), replacements[i]);
			xml = xml.replace(replacements[i], replacements[i + 1]);
		}
		return Files.writeString(dir.resolve(name), xml);
	}

	/**
	 * Writes the example with a continuous primary tumour in place of the discrete one. It grows by
	 * the function with ID "growth" among the added functions; children follow its growthFunction.
	 */
	public static Path continuousPrimary(Path dir, String functions, String children, String... replacements)
			throws IOException {
		String[] all = new String[replacements.length + 6];
		all[0] = "</functions>";
		all[1] = functions + "</functions>";
		all[2] = "<discreteCompartment compartmentID=\"primary\">\n\t\t\t<discreteCompartmentType typeRef=\"tumor\"/>";
		all[3] = "<continuousCompartment compartmentID=\"primary\"><name>primary</name>"
				+ "<hostOrgan organRef=\"prostate\"/><growthFunction functionRef=\"growth\"/>" + children
				+ "<isPrimaryTumor>true</isPrimaryTumor><successor compartmentRef=\"bloodStream\"/></continuousCompartment><!--";
		all[4] = "<discreteCompartment compartmentID=\"bloodStream\">";
		all[5] = "--><discreteCompartment compartmentID=\"bloodStream\">";
		System.arraycopy(replacements, 0, all, 6, replacements.length);
		return config(dir, "continuous.xml", all);
	}

	/** Writes a technical file for the given days, saved daily. */
	public static Path technical(Path dir, int days) throws IOException {
		return Files.writeString(dir.resolve("technical.xml"), "<technical><duration>" + days
				+ "</duration><timeStepsForSaving>1</timeStepsForSaving></technical>");
	}

	/** The numbers of a sheet, below its three header rows. */
	public static double[][] rows(Path file, String sheetName) throws IOException {
		try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file.toFile()))) {
			Sheet sheet = workbook.getSheet(sheetName);
			assertTrue(sheet != null, "no sheet " + sheetName + " in " + file);
			double[][] rows = new double[sheet.getLastRowNum() - 2][];
			for (int r = 0; r < rows.length; r++) {
				rows[r] = new double[sheet.getRow(r + 3).getLastCellNum()];
				for (int c = 0; c < rows[r].length; c++)
					rows[r][c] = sheet.getRow(r + 3).getCell(c).getNumericCellValue();
			}
			return rows;
		}
	}
}
