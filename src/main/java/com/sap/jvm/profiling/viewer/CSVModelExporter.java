package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.Writer;

/**
 * Exports models as CSV documents.
 */
public interface CSVModelExporter {
  /**
   * @param dst - the destination Writer.
   * @param separator - the separator character.
   * @param rootName - the name of the root.
   * @param includeHidden - if hidden columns should be exported.
   */
  void writeCSV(Writer dst, char separator, String rootName, boolean includeHidden, ProgressReporter progressReporter) throws IOException;
}
