package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a simple thread id statistic
 * should be created.
 *
 */
public final class CreateThreadIdStatistic implements ResourceNameElement {
  private static final String TAG = "create thread id statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  public CreateThreadIdStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * No state is read, because the element has none. This must stay symmetric with the empty write.
   */
  public CreateThreadIdStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateThreadIdStatistic;
  }

  @Override
  public int hashCode() {
    // Every instance equals every other, so hashing the fixed description is consistent with
    // equals.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "thread id statistic for the io trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
