/*
 * A resource name element that also implements AnnotationAssociated and carries one int, the
 * annotation slot; that slot decides equality and the hash code and is the entire serialized
 * payload, read and written as one 32-bit value.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateCalledThreadAnnotationStatisticProvider
  implements ResourceNameElement, AnnotationAssociated {
  
  private static final String TAG 
    = "create called thread annotation statistic provider for the allocation "
      + "trace";

  public String getTag() {
    return TAG;
  }

  private final int annotationSlot;
  
  public CreateCalledThreadAnnotationStatisticProvider(final int annotationSlot) 
  {
    this.annotationSlot = annotationSlot;
  }
  
  public CreateCalledThreadAnnotationStatisticProvider(
    final ResourceReader stream) throws IOException {
    
    // Reads exactly the one 32-bit int that write emits, so the two must change together.
    this.annotationSlot = stream.readInt32();
  }

  public int getAnnotationSlot() {
    return this.annotationSlot;
  }
  
  @Override
  public boolean equals(final Object o) {
    return o instanceof CreateCalledThreadAnnotationStatisticProvider 
      && ((CreateCalledThreadAnnotationStatisticProvider) o)
        .annotationSlot==this.annotationSlot;
  }
  
  @Override
  public int hashCode() {
    // Returns the slot itself, e.g. slot 3 hashes to 3, consistent with equals comparing slots
    // only.
    return this.annotationSlot;
  }
  
  @Override
  public String toString() {
    // The slot is not part of this text, so instances with different slots print identically.
    return "called thread annotation statistic provider for the allocation trace";
  }

  public void write(final ResourceWriter stream) throws IOException {
    stream.writeInt32(this.annotationSlot);
  }
}
