package com.sap.jvm.profiling.presentation.description;

import com.sap.jvm.profiling.presentation.impl.description.DescriptionWriterImpl;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.File;
import java.io.IOException;

/**
 * A description writer which writes descriptions to files.
 *
 *
 */
public final class DescriptionWriter {

  /**
   * Writes a description to HTML files in target <tt>directory</tt> using provided <tt>provider</tt> for contents and given descriptions
   * <tt>name</tt>.
   *
   * @param name
   *          the name of the description to write
   * @param kind
   *          the kind of the description to write
   * @param provider
   *          the description provider which provides the contents
   * @param theme
   *          the renderer theme to use
   * @param directory
   *          the directory to write to
   * @param reporter
   *          a progress to report writing progress to
   *
   * @throws IOException
   *           in case of I/O errors
   */
  public static void writeAsHtmlToDirectory(ResourceName name, String kind, DescriptionProvider provider, RendererThemeSpec theme, File directory, ProgressReporter reporter) throws IOException {
    // Delegates with all arguments passed unchanged and in the same order, so this class holds no
    // state and adds no checks; any validation or defaults come from DescriptionWriterImpl.
    DescriptionWriterImpl.writeAsHtmlToDirectory(name, kind, provider, theme, directory, reporter);
  }

}
