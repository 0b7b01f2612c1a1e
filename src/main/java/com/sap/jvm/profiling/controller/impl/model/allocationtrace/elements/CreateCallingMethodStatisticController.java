/*
 * Payload-free element: equality depends only on the type, hashing on a fixed string, and neither
 * read nor write touches the stream.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticController implements ResourceNameElement {
  private static final String TAG = "create calling method statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCallingMethodStatisticController() { }
  
  /**
   * Reads zero bytes, the counterpart of write emitting zero bytes.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateCallingMethodStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Since the class is final, instanceof here means exactly this class, so equality is
    // symmetric.
    return obj instanceof CreateCallingMethodStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Same value for all instances, as equals requires.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a calling method statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
