package de.fenlaren.catsit.io.excel.merger;

import de.fenlaren.catsit.WrongArgumentsException;
import de.fenlaren.catsit.base.MetastaseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Works on a directory unpacked next to the .xlsx. Merge moves the source sheets into that
 * directory and leaves it unpacked. Compress zips it back into the .xlsx and deletes it.
 */
public class ExcelMerger {
  private final static String USAGE_STRING =
      "usage:\njava -jar CaTSiT.jar merge destinationFile sourceFile\nor \njava -jar CaTSiT.jar zip destinationFile\n";
  final int BUFFER = 2048;

  private String destDir;

  /**
   * Running maxima for relationship ids and worksheet file numbers. They are set while the
   * destination is read and raised once per copied sheet.
   */
  int rIDMax = 0;
  private int fileIdMax;

  /**
   * Parses the command line arguments and either merges the source file into the destination or
   * compresses the destination directory.
   * 
   * @throws MetastaseException
   */
  public ExcelMerger(String[] args) throws MetastaseException {
    // One argument means compress, two mean merge.
    if (args.length < 1) {
      throw new WrongArgumentsException("Missing arguments. " + USAGE_STRING);
    } else if (args.length > 2) {
      throw new WrongArgumentsException("Too many arguments. " + USAGE_STRING);
    }
    String src = null;
    if (args.length == 2) {
      src = args[1].replace("\"", "");
    }
    String dest = args[0].replace("\"", "");
    Actions action = null;
    if (src == null) {
      action = Actions.Compress;
    } else {
      action = Actions.Merge;
    }

    merge(action, dest, src);
  }

  /**
   * @param destFile
   * @param srcFile
   * @throws ExcelMergerException
   */
  public ExcelMerger(String destFile, String srcFile) throws ExcelMergerException {
    Actions action = null;
    if (srcFile == null) {
      action = Actions.Compress;
    } else {
      action = Actions.Merge;
    }
    merge(action, destFile, srcFile);

  }

  /**
   * Children are deleted first because a directory must be empty to delete. The first failure
   * stops with an exception.
   */
  private void doDelete(File path) throws ExcelMergerException {

    if (path.isDirectory()) {
      for (File child : path.listFiles()) {
        doDelete(child);
      }
    }
    if (!path.delete()) {
      throw new ExcelMergerException("Could not delete " + path);
    }
  }

  private void merge(Actions action, String destFile, String srcFile) throws ExcelMergerException {
    // Only the extension at the end is cut. For example, "out/book.xlsx" becomes the directory
    // "out/book".
    destDir = destFile.replaceAll("\\.xlsx$", "");
    File destDirFile = new File(destDir);

    // An existing directory holds earlier merges. It is reused, so several merges accumulate
    // before one compress.
    boolean destExists = destDirFile.exists();
    if (!destExists) {
      // Without an earlier merge there is nothing to zip, and the workbook is left as it is.
      if (action == Actions.Compress) {
        throw new ExcelMergerException("There is no unpacked workbook " + destDir + " to zip. Merge into it first.");
      }
      destDirFile.mkdirs();
    }
    // do merge stuff
    if (action == Actions.Merge) {
      String srcDir = srcFile.replaceAll("\\.xlsx$", "");
      File srcDirFile = new File(srcDir);
      // Clears leftovers so stale files don't mix with the fresh extraction.
      if (srcDirFile.exists()) {
        doDelete(srcDirFile);
      }
      srcDirFile.mkdirs();

      // extract files
      extractExcel(srcFile, srcDir);
      // The destination is extracted only when its directory is new. Otherwise earlier merged
      // sheets would be overwritten.
      if (!destExists) {
        extractExcel(destFile, destDir);
      }
      List<Sheet> srcSheets, destSheets;
      try {

        srcSheets = readSheetFileNames(srcDir);
        // Must run after the source is read. It passes the field itself, so the reference check in
        // readSheetFileNames holds and the maxima come from the destination only.
        destSheets = readSheetFileNames(destDir);
      } catch (Exception e) {
        throw new ExcelMergerException("Unable to read the sheets from the xml files.", e);
      }
      // A workbook may not hold two sheets of the same name, whatever their case.
      for (Sheet s : srcSheets) {
        for (Sheet d : destSheets) {
          if (s.getName().equalsIgnoreCase(d.getName())) {
            doDelete(srcDirFile);
            throw new ExcelMergerException("Both files hold a sheet named " + s.getName() + ".");
          }
        }
      }

      // move the source sheet files to destDir/xl/worksheets/sheet[fileId].xml
      copySheetFiles(srcSheets, destSheets, srcDir, destDir);

      // update files [Content_Types].xml, "workbook.xml.rels", "workbook.xml"
      modifyXML(srcSheets, destSheets, destDir);

      // delete source dir for sheet merge only
      doDelete(srcDirFile);
    }

    // compress all
    if (action == Actions.Compress) {
      // The directory is deleted only after zipping succeeded.
      compress(destFile, destDir);
      // delete dest source dir
      doDelete(destDirFile);
    }

  }

  private void compress(String destFile, String destDir) throws ExcelMergerException {

    // zip all files in the dest dir
    try (FileOutputStream dest = new FileOutputStream(destFile);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
      byte data[] = new byte[BUFFER];

      File destDirFile = new File(destDir);

      // Returns files from all subdirectories; a null extension filter means every file.
      Collection<File> files = FileUtils.listFiles(destDirFile, null, true);

      for (File file : files) {
        if (file.isDirectory()) {
          continue;
        }
        // Makes the entry path relative to the directory, with the '/' that zip entries use. For
        // example, "/tmp/book/xl/workbook.xml" becomes "xl/workbook.xml".
        String entryName = file.getAbsolutePath().replace(destDirFile.getAbsolutePath() + File.separator, "")
            .replace(File.separatorChar, '/');

        try (FileInputStream fi = new FileInputStream(file);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {

          ZipEntry entry = new ZipEntry(entryName);
          out.putNextEntry(entry);
          int count;

          while ((count = origin.read(data, 0, BUFFER)) != -1) {
            out.write(data, 0, count);
          }
        }
      }
    } catch (Exception e) {
      throw new ExcelMergerException("Unable to zip " + destDir + " into " + destFile, e);
    }

  }

  /**
   * adds the source sheets to the workbook, relationship and content type xml files of the excel
   * document
   * 
   * @param srcSheets
   * @param destSheets
   * @param destDir
   * 
   * @throws ExcelMergerException
   */
  private void modifyXML(List<Sheet> srcSheets, List<Sheet> destSheets, String destDir) throws ExcelMergerException {

    try {
      // New sheetIds continue after the highest destination id. With destination ids 1 and 3, two
      // new sheets get 4 and 5.
      int maxSheetIndex = 0;
      for (Sheet s : destSheets) {
        int sId = Integer.parseInt(s.getSheetId());
        if (sId > maxSheetIndex) {
          maxSheetIndex = sId;
        }
      }
      // start editing all needed files
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Any document with a DOCTYPE declaration fails to parse.
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();

      String workbookFilename = new File(destDir, "xl/workbook.xml").getAbsolutePath();
      String relationsFilename = new File(destDir, "xl/_rels/workbook.xml.rels").getAbsolutePath();
      // The file works under a temporary name and is renamed back at the end, also when writing
      // fails.
      new File(destDir, "[Content_Types].xml").renameTo(new File(destDir, "Content_Types.xml"));
      String contentTypeFilename = new File(destDir, "Content_Types.xml").getAbsolutePath();

      Document domWorkbook = db.parse(workbookFilename);
      Document domRelationship = db.parse(relationsFilename);
      Document domContentType = db.parse(contentTypeFilename);

      // Get the root element
      Element rootWorkbook = (Element) domWorkbook.getDocumentElement().getElementsByTagName("sheets").item(0);

      Element rootRelationship = domRelationship.getDocumentElement();
      Element rootContentType = domContentType.getDocumentElement();

      for (Sheet s : srcSheets) {
        // create workbook element
        Element sheet = domWorkbook.createElement("sheet");
        sheet.setAttribute("r:id", s.getrId());
        sheet.setAttribute("name", s.getName());
        maxSheetIndex++;
        sheet.setAttribute("sheetId", String.valueOf(maxSheetIndex));
        rootWorkbook.appendChild(sheet);

        // create relationship element
        Element rel = domRelationship.createElement("Relationship");
        rel.setAttribute("Id", s.getrId());
        rel.setAttribute("Type", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet");
        // Target is relative to xl/. For example, "\worksheets\sheet5.xml" becomes
        // "worksheets/sheet5.xml".
        rel.setAttribute("Target", s.getFileName().replace("\\", "/").replace("/worksheets", "worksheets"));
        rootRelationship.appendChild(rel);

        // up content_type element
        Element type = domContentType.createElement("Override");
        // PartName is absolute. "/xl/" + "/worksheets/sheet5.xml" normalizes to
        // "/xl/worksheets/sheet5.xml".
        type.setAttribute("PartName", FilenameUtils.normalize("/xl/" + s.getFileName().replace("\\", "/"), true));
        type.setAttribute("ContentType", "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml");
        rootContentType.appendChild(type);

      }

      // write the three content.xml files
      Transformer tr = TransformerFactory.newInstance().newTransformer();
      tr.setOutputProperty(OutputKeys.INDENT, "yes");
      tr.setOutputProperty(OutputKeys.METHOD, "xml");
      tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");

      try (FileOutputStream fileOutputStreamWorkbook = new FileOutputStream(workbookFilename)) {
        tr.transform(new DOMSource(domWorkbook), new StreamResult(fileOutputStreamWorkbook));
      }
      try (FileOutputStream fileOutputStreamRelations = new FileOutputStream(relationsFilename)) {
        tr.transform(new DOMSource(domRelationship), new StreamResult(fileOutputStreamRelations));
      }
      try (FileOutputStream fileOutputStreamContentType = new FileOutputStream(contentTypeFilename)) {
        tr.transform(new DOMSource(domContentType), new StreamResult(fileOutputStreamContentType));
      }

    } catch (Exception e) {
      throw new ExcelMergerException("Unable to update xml-content-files.", e);
    } finally {
      new File(destDir, "Content_Types.xml").renameTo(new File(destDir, "[Content_Types].xml"));
    }

  }

  /**
   * copy all needed sheetfiles into the destdir
   * 
   * @param srcSheets
   * @param destSheets
   * @param src
   * @param dest
   * @throws ExcelMergerException
   */
  private void copySheetFiles(List<Sheet> srcSheets, List<Sheet> destSheets, String src, String dest)
      throws ExcelMergerException {
    try {
      for (Sheet s : srcSheets) {
        // update the rIds and files names of the sheets so no conflicts with the destSheets will occur
        rIDMax++;
        fileIdMax++;
        s.setrId("rId" + String.valueOf(rIDMax));
        File sheetFile = new File(FilenameUtils.concat(FilenameUtils.concat(src, "xl"), s.getFileName()));
        String destPrefix = FilenameUtils.concat(dest, "xl");
        File destSheetFile =
            new File(FilenameUtils.concat(FilenameUtils.concat(destPrefix, "worksheets"), "sheet"
                + String.valueOf(fileIdMax) + ".xml"));
        // The sheet is moved, not copied, so the source directory loses it.
        sheetFile.renameTo(destSheetFile);
        // Strips the dest/xl prefix that the path was built from, relative or absolute. A leading
        // separator stays, e.g. "/worksheets/sheet3.xml".
        s.setFileName(destSheetFile.getPath().replace(destPrefix, ""));
      }
    } catch (Exception e) {
      throw new ExcelMergerException("Unable to copy sheets", e);
    }

  }

  /**
   * reads the workbook and relationship xml files to find the names and files of the sheets
   */
  private List<Sheet> readSheetFileNames(String srcDir) throws SAXException, IOException, ParserConfigurationException {
    List<Sheet> sheets = new ArrayList<Sheet>();
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder db = dbf.newDocumentBuilder();
    String workbookFilename = new File(srcDir, "xl/workbook.xml").getAbsolutePath();

    Document dom = db.parse(workbookFilename);
    Element docEle = dom.getDocumentElement();
    // get a nodelist of workbook.xml
    NodeList nl = ((Element) docEle.getElementsByTagName("sheets").item(0)).getElementsByTagName("sheet");
    if (nl != null && nl.getLength() > 0) {
      for (int i = 0; i < nl.getLength(); i++) {
        Element el = (Element) nl.item(i);
        sheets.add(new Sheet(el.getAttribute("name"), el.getAttribute("r:id"), el.getAttribute("sheetId")));
      }
    }
    String relationFilename = new File(srcDir, "xl/_rels/workbook.xml.rels").getAbsolutePath();
    // get a nodelist from rels
    dom = db.parse(relationFilename);
    docEle = dom.getDocumentElement();
    nl = docEle.getElementsByTagName("Relationship");
    if (nl != null && nl.getLength() > 0) {
      for (int i = 0; i < nl.getLength(); i++) {
        Element el = (Element) nl.item(i);
        String rId = el.getAttribute("Id");
        for (Sheet s : sheets) {
          // search for rId in all sheets until we got the match
          if (s.getrId().equals(rId)) {
            // A sheet keeps its file name only if a relationship with the same Id exists.
            s.setFileName(el.getAttribute("Target"));
            break;
          }
        }
        // only the destination directory determines the highest rId and sheet file id
        if (srcDir == destDir) {
          // Every Id must have the form "rIdN". Any other Id throws NumberFormatException to the
          // caller.
          int rIdInt = Integer.parseInt(rId.replaceAll("rId", ""));
          if (rIDMax < rIdInt) {
            rIDMax = rIdInt;
          }
          try {
            // Targets that are not "worksheets/sheetN.xml", like styles.xml, fail to parse and are
            // skipped.
            String fileIdString = el.getAttribute("Target").replace("worksheets/sheet", "").replace(".xml", "");
            int fileId = Integer.parseInt(fileIdString);
            if (fileIdMax < fileId) {
              fileIdMax = fileId;
            }

          } catch (NumberFormatException e) {

          }
        }
      }
    }
    return sheets;
  }

  private void extractExcel(String excelFile, String toDir) throws ExcelMergerException {

    try (FileInputStream fis = new FileInputStream(excelFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
      ZipEntry entry;
      // The trailing separator keeps a sibling such as "book2" from passing the prefix check for
      // "book".
      String toDirPath = new File(toDir).getCanonicalPath() + File.separator;
      while ((entry = zis.getNextEntry()) != null) {
        // reject entries that would be written outside the target directory
        if (!new File(toDir, entry.getName()).getCanonicalPath().startsWith(toDirPath)) {
          throw new IOException("Illegal zip entry: " + entry.getName());
        }
        int count;
        byte data[] = new byte[BUFFER];
        String dirName = entry.getName();
        if (dirName.contains("\\")) {
          dirName = dirName.substring(0, dirName.lastIndexOf("\\"));
        }
        if (dirName.contains("/")) {
          dirName = dirName.substring(0, dirName.lastIndexOf("/"));
        }
        // Creates the parent directories of the entry. A name without a separator equals itself,
        // so nothing is created.
        if (!dirName.equals(entry.getName())) {
          File entryFile = new File(toDir, dirName);
          entryFile.mkdirs();
        }
        // Directory entries need only the directories made above.
        if (entry.isDirectory()) {
          continue;
        }
        // write the files to the disk
        try (FileOutputStream fos = new FileOutputStream(new File(toDir, entry.getName()).getAbsolutePath());
            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER)) {
          // Reads until the end of the current entry only.
          while ((count = zis.read(data, 0, BUFFER)) != -1) {
            dest.write(data, 0, count);
          }
        }

      }
    } catch (FileNotFoundException e) {
      throw new ExcelMergerException(e);
    } catch (IOException e) {
      throw new ExcelMergerException(e);
    }
  }

}
