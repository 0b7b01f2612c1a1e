/*
 * Empty-payload element: equality is decided by type alone, and reading and writing it move no
 * bytes on the stream.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateParameterValuesStatisticController implements ResourceNameElement {
  private static final String TAG = "create parameter values statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateParameterValuesStatisticController() { }
  
  /**
   * Reads no data, keeping symmetry with write, which emits none.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateParameterValuesStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // True for any instance of this final class, false for null or other types.
    return obj instanceof CreateParameterValuesStatisticController;
  }
  
  @Override
  public int hashCode() {
    // The same value for all instances because the hashed text is constant.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a parameter values statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
