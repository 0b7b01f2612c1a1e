/*
 * Carries no data: equality depends only on the type, and the stream constructor and write both
 * leave the stream untouched.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadNameStatisticController implements ResourceNameElement {
  private static final String TAG = "create thread name statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateThreadNameStatisticController() { }
  
  /**
   * Consumes zero bytes, pairing with write, which emits zero bytes.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateThreadNameStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Any instance of this final class counts as equal; null does not.
    return obj instanceof CreateThreadNameStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Shared by all instances since the hashed toString text is fixed.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a thread name statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
