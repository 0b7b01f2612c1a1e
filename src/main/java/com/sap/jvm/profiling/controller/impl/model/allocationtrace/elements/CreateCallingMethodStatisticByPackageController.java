/*
 * Stateless element with no payload: every instance is equal to every other, reading consumes
 * nothing and writing emits nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageController implements ResourceNameElement {
  private static final String TAG = "create calling method statistic by package controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCallingMethodStatisticByPackageController() { }
  
  /**
   * Consumes no bytes from the reader, mirroring write, which emits none; a round trip yields an
   * equal instance.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateCallingMethodStatisticByPackageController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Type alone decides equality; the class is final, so the check stays symmetric.
    return obj instanceof CreateCallingMethodStatisticByPackageController;
  }
  
  @Override
  public int hashCode() {
    // Every instance hashes the same constant text, consistent with equals treating all instances
    // alike.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a calling method statistic by package controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
