/*
 * Element carrying a single annotation slot number as its whole state and stream payload. The slot
 * is written by write and read back by the reader constructor as one 32-bit int each, and it alone
 * decides equality and the hash.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadAnnotationStatisticController implements ResourceNameElement {
  private static final String TAG = "create thread annotation statistic controller for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Not validated in either constructor; any int, including negatives, is kept.
   */
  private final int annotationSlot;
  
  public CreateThreadAnnotationStatisticController(int annotationSlot) {
    this.annotationSlot = annotationSlot;
  }
  
  public CreateThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
    this.annotationSlot = reader.readInt32();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CreateThreadAnnotationStatisticController)) {
      return false;
    }
    final CreateThreadAnnotationStatisticController tmp = (CreateThreadAnnotationStatisticController)obj;
    return tmp.annotationSlot == annotationSlot;
  }
  
  @Override
  public int hashCode() {
    // Hash is the slot value itself, e.g. slot 5 gives 5, so equal slots hash equally.
    return annotationSlot;
  }
  
  @Override
  public String toString() {
    return "a thread annotation statistic controller for the allocation trace";
  }
  
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt32(annotationSlot);
  }
  
  public int getAnnotationSlot() {
    return annotationSlot;
  }
}
