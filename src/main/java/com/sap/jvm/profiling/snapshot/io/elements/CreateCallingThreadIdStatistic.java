package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a calling thread id statistic
 * should be created.
 *
 */
public final class CreateCallingThreadIdStatistic implements ResourceNameElement {
  private static final String TAG = "create calling thread id statistic for the I/O trace";

  public String getTag() {
    return TAG;
  }

  public CreateCallingThreadIdStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * Reads nothing because the element has no state. Its presence in the stream is the whole
   * message, so keep this in step with write.
   */
  public CreateCallingThreadIdStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateCallingThreadIdStatistic;
  }

  @Override
  public int hashCode() {
    // All instances are equal, so a constant hash taken from the fixed description stays
    // consistent with equals.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "calling thread id statistic for the I/O trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
