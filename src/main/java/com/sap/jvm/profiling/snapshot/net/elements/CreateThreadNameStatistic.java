/*
 * Defines a command element with no fields that asks for a thread name statistic of network I/O
 * traces. Nothing is read or written, every instance equals every other, and the hash comes from
 * the constant description.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * command to create a thread name statistic for net I/O traces
 */
public final class CreateThreadNameStatistic implements ResourceNameElement {
  private static final String TAG = "create thread name statistic for the network io trace";

  public String getTag() {
    return TAG;
  }

  public CreateThreadNameStatistic() {}

  /**
   * Leaves the reader untouched, in step with write, which emits no bytes.
   */
  public CreateThreadNameStatistic(ResourceReader reader) throws IOException {}

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateThreadNameStatistic;
  }

  @Override
  public int hashCode() {
    // A constant string gives one hash for all instances, which agrees with equals being true for
    // any two of them.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "thread name statistic for the network io trace";
  }

  public void write(ResourceWriter writer) throws IOException {}
}
