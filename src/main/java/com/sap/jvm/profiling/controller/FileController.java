/*
 * Controller backed by a file, exposing its filename and a processing step that reports progress
 * and may throw IOException.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public interface FileController extends Controller {
  
  public void process(ProgressReporter progressReporter) throws IOException;

  public String getFilename();

}
