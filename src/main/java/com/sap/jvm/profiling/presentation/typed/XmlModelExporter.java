package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;

/**
 * Implemented by models that can be serialized into an XML representation.
 */
public interface XmlModelExporter
{
  /**
   * Writes an XML representation of the model to the given file.
   * 
   * @param targetFile 
   *   The target file
   */
  public void writeXml(File targetFile, ProgressReporter reporter) throws IOException;
}
