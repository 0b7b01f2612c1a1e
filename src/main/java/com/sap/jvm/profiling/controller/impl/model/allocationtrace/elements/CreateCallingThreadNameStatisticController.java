/*
 * Carries no data; instances are interchangeable, compare equal to each other and write and read
 * an empty payload.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadNameStatisticController implements ResourceNameElement {
  private static final String TAG = "create calling thread name statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCallingThreadNameStatisticController() { }
  
  /**
   * Consumes no input, consistent with the empty write, so a round trip yields an equal instance.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateCallingThreadNameStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Class is final, so this type test suffices for symmetric equality.
    return obj instanceof CreateCallingThreadNameStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Same for every instance since toString returns a constant.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a calling thread name statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
