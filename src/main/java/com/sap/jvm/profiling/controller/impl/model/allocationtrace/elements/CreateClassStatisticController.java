/*
 * Element without fields: equality is by type, the hash comes from a fixed string, and the stream
 * payload is empty both ways.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateClassStatisticController implements ResourceNameElement {
  private static final String TAG = "create class statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateClassStatisticController() { }
  
  /**
   * Reads nothing, because write writes nothing for this element.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateClassStatisticController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Any two instances are equal; null yields false.
    return obj instanceof CreateClassStatisticController;
  }
  
  @Override
  public int hashCode() {
    // One constant hash for the whole class, consistent with equals.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a class statistic controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
