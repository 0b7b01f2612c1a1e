/*
 * Requests a statistic of blocked called threads grouped by one thread annotation for the
 * synchronization trace; the base class keeps the annotation number and inherits equality, hashing
 * and writing. This class adds only the tag and the display text.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/** blocked called thread annotation statistic */
public final class CreateBlockedCalledThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {

  /**
   * Returned by getTag, while toString gives similar text without the leading "create".
   */
  static final private String TAG = "create blocked called thread annotation statistic for the synchronization trace";

  public String getTag() {
    return TAG;
  }
 
  /** @param annotationNumber thread annotation number */
  public CreateBlockedCalledThreadAnnotationStatistic(final int annotationNumber) {
    super(annotationNumber);
  }

  /**
   * @param resourceReader resource reader
   * @throws IOException if reading fails
   */
  public CreateBlockedCalledThreadAnnotationStatistic(final ResourceReader resourceReader) throws IOException {
    // The annotation number comes from the reader through the base class, which raises IOException
    // on failure.
    super(resourceReader);
  }

  public String toString() {
    return "blocked called thread annotation statistic for the synchronization trace";
  }

}
