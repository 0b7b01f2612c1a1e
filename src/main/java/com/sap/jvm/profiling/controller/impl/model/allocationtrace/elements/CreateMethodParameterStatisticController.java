/*
 * No-state element whose instances are all equal; it serializes to an empty payload and
 * deserializes from one.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateMethodParameterStatisticController implements ResourceNameElement {
  private static final String TAG = "create method parameter statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateMethodParameterStatisticController() { }
  
  /**
   * Leaves the reader where it was, the mirror of the empty write.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateMethodParameterStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Only the type matters, so every instance equals every other.
    return obj instanceof CreateMethodParameterStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Hash of a constant string, shared by every instance as equals requires.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a method parameter statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
