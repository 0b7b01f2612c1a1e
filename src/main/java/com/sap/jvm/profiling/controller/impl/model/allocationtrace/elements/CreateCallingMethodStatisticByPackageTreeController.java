/*
 * Carries no data: instances are all equal, the reader constructor reads nothing and write writes
 * nothing, so serialization is a no-op for the payload.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTreeController implements ResourceNameElement {
  private static final String TAG = "create calling method statistic by package tree controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCallingMethodStatisticByPackageTreeController() { }
  
  /**
   * Leaves the reader untouched; pairing with the empty write keeps the stream position aligned
   * for whatever is read next.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateCallingMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Any instance of this final class equals any other.
    return obj instanceof CreateCallingMethodStatisticByPackageTreeController;
  }
  
  @Override
  public int hashCode() {
    // Constant across instances because toString is constant.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a calling method statistic by package tree controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
