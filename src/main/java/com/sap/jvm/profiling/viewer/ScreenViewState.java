package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

/**
 * A view state object capturing application agnostic view state data that
 * should be persisted with the profiling session file.
 */
public interface ScreenViewState {
  /**
   * Persists the view state to the resource writer.
   *
   * @param writer - the destination writer.
   */
  void write(BasicResourceWriter writer, ProgressReporter progressReporter)
      throws IOException;
}
