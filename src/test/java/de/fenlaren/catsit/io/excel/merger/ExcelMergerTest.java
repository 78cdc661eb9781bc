package de.fenlaren.catsit.io.excel.merger;

import static de.fenlaren.catsit.TestFiles.rows;
import static de.fenlaren.catsit.TestFiles.technical;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.fenlaren.catsit.TestFiles;
import de.fenlaren.catsit.machine.SimController;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelMergerTest {

	@Test
	void mergesRelativeAndAbsolutePathsThenZips() throws Exception {
		// relative to the working directory, as a user types them
		Path dir = Path.of("target", "merger-test");
		FileUtils.deleteDirectory(dir.toFile());
		Files.createDirectories(dir);
		Path technical = technical(dir, 1);
		for (String name : List.of("a", "b", "c")) {
			TestFiles.resetSingletons();
			new SimController(dir.resolve(name + ".xlsx").toString(), name, "examples/config.xml", technical.toString()).run();
		}
		double[][] b = rows(dir.resolve("b.xlsx"), "b");
		double[][] c = rows(dir.resolve("c.xlsx"), "c");

		new ExcelMerger(dir.resolve("a.xlsx").toString(), dir.resolve("b.xlsx").toString());
		new ExcelMerger(dir.resolve("a.xlsx").toAbsolutePath().toString(), dir.resolve("c.xlsx").toAbsolutePath().toString());
		new ExcelMerger(dir.resolve("a.xlsx").toString(), null);

		List<String> names = new ArrayList<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(dir.resolve("a.xlsx").toFile()))) {
			for (Sheet sheet : workbook)
				names.add(sheet.getSheetName());
		}
		assertEquals(List.of("a", "b", "c"), names);
		assertEquals(2, rows(dir.resolve("a.xlsx"), "a").length);
		assertArrayEquals(b, rows(dir.resolve("a.xlsx"), "b"));
		assertArrayEquals(c, rows(dir.resolve("a.xlsx"), "c"));
		assertFalse(Files.exists(dir.resolve("a")));
	}
}
