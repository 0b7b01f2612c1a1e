/*
 * Element holding one annotation slot number, which decides equality and hashing and is the only
 * payload on the stream. The reader constructor reads one 32-bit int and write writes the same
 * field as one 32-bit int, so a written instance reads back as an equal one.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadAnnotationStatisticController implements ResourceNameElement {
  private static final String TAG = "create calling thread annotation statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Stored as given; no range check is applied, so negative values pass through unchanged.
   */
  private final int annotationSlot;
  
  public CreateCallingThreadAnnotationStatisticController(int annotationSlot) {
    this.annotationSlot = annotationSlot;
  }
  
  public CreateCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
    this.annotationSlot = reader.readInt32();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CreateCallingThreadAnnotationStatisticController)) {
      return false;
    }
    final CreateCallingThreadAnnotationStatisticController tmp = (CreateCallingThreadAnnotationStatisticController)obj;
    return tmp.annotationSlot == annotationSlot;
  }
  
  @Override
  public int hashCode() {
    // The slot itself serves as hash, e.g. slot 2 hashes to 2, matching equals.
    return annotationSlot;
  }
  
  @Override
  public String toString() {
    return "a calling thread annotation statistic controller for the allocation trace";
  }
  
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt32(annotationSlot);
  }
  
  public int getAnnotationSlot() {
    return annotationSlot;
  }
}
