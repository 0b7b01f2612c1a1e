package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a calling thread name statistic
 * should be created.
 *
 */
public final class CreateCallingThreadNameStatistic implements ResourceNameElement {
  private static final String TAG = "create calling thread name statistic for the I/O trace";

  public String getTag() {
    return TAG;
  }

  public CreateCallingThreadNameStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * Consumes no bytes. The element's appearance alone carries the request, so this must mirror
   * write, which also emits nothing.
   */
  public CreateCallingThreadNameStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateCallingThreadNameStatistic;
  }

  @Override
  public int hashCode() {
    // Every instance is equal to every other, so one fixed hash from the description satisfies the
    // equals contract.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "calling thread name statistic for the I/O trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
