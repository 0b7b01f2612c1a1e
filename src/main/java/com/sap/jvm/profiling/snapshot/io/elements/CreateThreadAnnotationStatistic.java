/*
 * Requests a thread annotation statistic for the I/O trace; the annotation slot, or the stream
 * holding it, goes to the shared base class, while this subclass supplies only its tag and display
 * text.
 */
package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * This element specifies that a thread annotation statistic
 * should be created.
 *
 */
public final class CreateThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {
  private static final String TAG = "create thread annotation statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  public CreateThreadAnnotationStatistic(int annotationSlot) {
    super(annotationSlot);
  }

  /**
   * The base class does all reading; no further state follows here.
   */
  public CreateThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
    super(resourceReader);
  }

  @Override
  public String toString() {
    return "thread annotation statistic for the I/O trace";
  }
}
