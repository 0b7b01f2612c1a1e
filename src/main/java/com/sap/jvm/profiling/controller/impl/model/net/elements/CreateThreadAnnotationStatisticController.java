package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A controller element to create a controller for the thread annotation statistic.
 */
public final class CreateThreadAnnotationStatisticController implements ResourceNameElement {

  private final static String TAG = "create thread annotation statistic controller for the network I/O trace";

  public String getTag() {
    return TAG;
  }

  /**
   * The slot is the only state. It is what gets serialized, compared and hashed.
   */
  private final int annotationSlot;

  /**
   * Creates a {@link CreateThreadAnnotationStatisticController}.
   * 
   * @param annotationSlot the annotation slot
   */
  public CreateThreadAnnotationStatisticController(int annotationSlot) {
    this.annotationSlot = annotationSlot;
  }

  /**
   * Creates a {@link CreateThreadAnnotationStatisticController} with {@link ResourceReader}.
   * 
   * @param resourceReader the ResourceReader
   * @throws IOException in case of problems while reading the resource
   */
  public CreateThreadAnnotationStatisticController(ResourceReader resourceReader) throws IOException {
    // Reads one 32-bit integer, the exact form write() produces. No range check is made, so any
    // int is accepted.
    this.annotationSlot = resourceReader.readInt32();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CreateThreadAnnotationStatisticController)) {
      return false;
    }
    CreateThreadAnnotationStatisticController tmp = (CreateThreadAnnotationStatisticController)obj;
    // Two instances are equal only when their slots match. A null or a different type gives false.
    return tmp.annotationSlot == annotationSlot;
  }

  @Override
  public int hashCode() {
    // The hash is the slot itself, for example slot 3 hashes to 3. Equal slots therefore always
    // give equal hashes.
    return annotationSlot;
  }

  @Override
  public String toString() {
    return "a thread annotation statistic controller for the network io trace";
  }

  @Override
  public void write(ResourceWriter resourceWriter) throws IOException {
    // Must stay in step with the reader constructor: a single 32-bit int and nothing else.
    resourceWriter.writeInt32(annotationSlot);
  }

  /**
   * Gets the thread annotation slot
   * 
   * @return the thread annotation slot
   */
  public int getAnnotationSlot() {
    return annotationSlot;
  }
}
