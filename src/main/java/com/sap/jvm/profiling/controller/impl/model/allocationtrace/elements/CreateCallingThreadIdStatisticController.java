/*
 * Stateless element: the type alone decides equality, and its serialized payload is empty on both
 * read and write.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadIdStatisticController implements ResourceNameElement {
  private static final String TAG = "create calling thread id statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCallingThreadIdStatisticController() { }
  
  /**
   * Nothing is read here, mirroring write, which writes nothing, so reading after a write stays
   * aligned.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateCallingThreadIdStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Returns true for any instance of this final class and false for null.
    return obj instanceof CreateCallingThreadIdStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Constant string hash, shared by all equal instances.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a calling thread id statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
