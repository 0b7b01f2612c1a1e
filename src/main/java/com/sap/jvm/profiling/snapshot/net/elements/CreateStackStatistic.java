/*
 * Defines a command element for the network I/O trace that has no fields. Reading and writing move
 * no bytes, and all instances are equal.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Command to create a stack statistic for the network I/O trace
 */
public final class CreateStackStatistic implements ResourceNameElement {
  private static final String TAG = "create network I/O stack statistic";

  public String getTag() {
    return TAG;
  }
  
  public CreateStackStatistic() {}
  
  /**
   * Reads nothing from the reader, which matches write at the end of the class, since that writes
   * nothing.
   */
  public CreateStackStatistic(ResourceReader reader) throws IOException {}

  @Override
  public boolean equals(Object obj) {
    // Equality depends only on the type, because there is no state to compare, and hashCode hashes
    // the fixed toString text so equal instances hash alike.
    return obj instanceof CreateStackStatistic;
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "stack statistic for the network I/O trace";
  }

  public void write(ResourceWriter writer) throws IOException {}
}
