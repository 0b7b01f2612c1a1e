/*
 * Requests a calling thread annotation statistic for the I/O trace; the annotation slot, or the
 * stream it is read from, is handed to the shared base class, and this subclass adds only its own
 * tag and display text.
 */
package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * This element specifies that a calling thread annotation statistic
 * should be created.
 *
 */
public final class CreateCallingThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {
  private static final String TAG = "create calling thread annotation statistic for the I/O trace";

  public String getTag() {
    return TAG;
  }

  public CreateCallingThreadAnnotationStatistic(int annotationSlot) {
    super(annotationSlot);
  }

  /**
   * All reading happens in the base class; this subclass stores nothing of its own.
   */
  public CreateCallingThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
    super(resourceReader);
  }

  @Override
  public String toString() {
    return "calling thread annotation statistic for the I/O trace";
  }
}
