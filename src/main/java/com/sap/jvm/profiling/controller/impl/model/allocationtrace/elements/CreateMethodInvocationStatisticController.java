/*
 * Stateless element: all instances are equal and share a hash, while the stream constructor and
 * write neither read nor write any bytes.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateMethodInvocationStatisticController implements ResourceNameElement {
  private static final String TAG = "create method invocation statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateMethodInvocationStatisticController() { }
  
  /**
   * Stream constructor with nothing to restore; it reads no bytes, matching write.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateMethodInvocationStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Final class, so instanceof restricts equality to exactly this type.
    return obj instanceof CreateMethodInvocationStatisticController;
  }
  
  @Override
  public int hashCode() {
    // Derived from the constant toString text, so equal for all instances.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a method invocation statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
