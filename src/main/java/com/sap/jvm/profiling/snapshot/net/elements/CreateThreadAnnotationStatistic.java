/*
 * Gives the thread annotation statistic command for the network I/O trace its own tag and text.
 * The base class holds the annotation slot and does the reading.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

public final class CreateThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {
  private static final String TAG = "create thread annotation statistic for the network io trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateThreadAnnotationStatistic(int annotationSlot) {
    super(annotationSlot);
  }
  
  /**
   * The base constructor does all the reading, so the layout of the stream is the one the base
   * class reads.
   */
  public CreateThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
    super(resourceReader);
  }

  @Override
  public String toString() {
    return "thread annotation statistic for the network I/O trace";
  }
}
