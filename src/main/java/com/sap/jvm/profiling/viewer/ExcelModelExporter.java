package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;

/**
 * Exports models as Excel documents.
 */
public interface ExcelModelExporter {
  /**
   * @param dstFile - the destination file.
   * @param includeHidden - if hidden columns should be exported.
   */
  void writeExcel(File dstFile, boolean includeHidden, boolean useStyles, String rootName, ProgressReporter progressReporter) throws IOException;
}
