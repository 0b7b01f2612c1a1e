package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.renderer.Font;

import java.io.File;
import java.io.IOException;

/**
 * Exports models as HTML documents.
 */
public interface HTMLModelExporter {
  /**
   * @param font - the base font to use in the exported HTML document.
   */
  void setFont(Font font);

  /**
   * @param dstFile - the destination file.
   * @param includeImages - whether to include image tags.
   * @param includeStyles - whether to include CSS references.
   * @param includeScripts - whether to include JavaScript functions.
   */
  void writeMHTML(File dstFile, String imageDirectory, boolean includeImages,
                  boolean includeStyles, boolean includeScripts, ProgressReporter progressReporter) throws IOException;

  /**
   * @param dstFile - the destination file.
   * @param includeImages - whether to include image tags.
   * @param includeStyles - whether to include CSS references.
   * @param includeScripts - whether to include JavaScript functions.
   */
  void writeZipped(File dstFile, String imageDirectory, boolean includeImages,
                   boolean includeStyles, boolean includeScripts, ProgressReporter progressReporter) throws IOException;

  /**
   * @param dstFile - the file to write the HTML to.
   * @param includeImages - whether to include image tags.
   * @param includeStyles - whether to include CSS references.
   * @param includeScripts - whether to include JavaScript functions.
   */
  void writeHTML(File dstFile, String imageDirectory, boolean includeImages,
                 boolean includeStyles, boolean includeScripts, ProgressReporter progressReporter)
  throws IOException;
}
