/*
 * Serves as a resource name element for the thread name statistic controller of the network I/O
 * trace, and it carries no data. Nothing is read from a ResourceReader and nothing is written, so
 * the element exists only through its type.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadNameStatisticController implements ResourceNameElement {

  private final static String TAG = "create thread name statistic controller for the network io trace";

  public String getTag() {
    return TAG;
  }

  /**
   * Creates a {@link CreateThreadNameStatisticController}.
   * 
   */
  public CreateThreadNameStatisticController() {
  }

  /**
   * Creates a {@link CreateThreadNameStatisticController} with {@link ResourceReader}
   * 
   * @param resourceReader the ResourceReader
   * @throws IOException if an I/O error occurs.
   */
  public CreateThreadNameStatisticController(ResourceReader resourceReader) throws IOException {
  }

  /**
   * Any two instances are equal since there is no field to compare, and null fails the instanceof
   * test.
   */
  @Override
  public boolean equals(Object obj) {
    return (obj instanceof CreateThreadNameStatisticController);
  }

  /**
   * Hashing the constant toString text keeps hashCode consistent with the type-only equals.
   */
  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "a thread name statistic controller for the network I/O trace";
  }

  /**
   * Writes nothing, matching the reader constructor that reads nothing. A field added later would
   * need both changed in step.
   */
  @Override
  public void write(ResourceWriter resourceWriter) throws IOException {
  }
}
