/*
 * Holds no state: all instances compare equal and share one hash, and the stream constructor and
 * write both leave the stream unchanged.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodTreeController implements ResourceNameElement {
  private static final String TAG = "create calling method tree controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCallingMethodTreeController() { }
  
  /**
   * No field to restore, so nothing is read; this matches the empty write.
   */
  @SuppressWarnings("UnusedParameters")
  public CreateCallingMethodTreeController(ResourceReader reader) throws IOException { }
  
  @Override
  public boolean equals(Object obj) {
    // Equal to any instance of this final class; null gives false via instanceof.
    return obj instanceof CreateCallingMethodTreeController;
  }
  
  @Override
  public int hashCode() {
    // Fixed per class.
    return toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a calling method tree controller for the allocation trace";
  }
  
  public void write(@SuppressWarnings("UnusedParameters") ResourceWriter writer) throws IOException {
    // do nothing
  } 
}
