/*
 * Stateless element: all instances equal one another, hash alike, and read and write an empty
 * payload.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadIdStatisticController implements ResourceNameElement {
  private static final String TAG = "create thread id statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateThreadIdStatisticController() { }
  
  /**
   * Nothing to restore, so the reader is not touched; this matches the empty write.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateThreadIdStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // The class is final, so this type test keeps equality symmetric.
    return obj instanceof CreateThreadIdStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Constant across instances, consistent with equals.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a thread id statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
