/*
 * Names the two operations a run can choose between: merging a source workbook in, or zipping the
 * unpacked destination.
 */
package de.fenlaren.catsit.io.excel.merger;

public enum Actions {
  /**
   * ExcelMerger picks Merge when a source file is given and Compress when it is absent.
   */
  Merge, Compress

}
