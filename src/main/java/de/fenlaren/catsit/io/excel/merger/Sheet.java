package de.fenlaren.catsit.io.excel.merger;

/**
 * One sheet entry of xl/workbook.xml together with the file its relationship points to.
 */
class Sheet {
  private String name;
  private String rId;
  private String sheetId;
  /**
   * Relationship target relative to xl/, e.g. "worksheets/sheet1.xml". Null until it is read from
   * the relationship file.
   */
  private String fileName;

  Sheet(String name, String rId, String sheetId) {
    this.name = name;
    this.rId = rId;
    this.sheetId = sheetId;
  }

  String getName() {
    return name;
  }

  String getrId() {
    return rId;
  }

  void setrId(String rId) {
    this.rId = rId;
  }

  String getSheetId() {
    return sheetId;
  }

  String getFileName() {
    return fileName;
  }

  void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
