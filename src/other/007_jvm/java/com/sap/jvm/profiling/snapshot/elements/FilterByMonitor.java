/*
 * Wraps a MonitorFilter built from an array of monitor objects so it can be stored and named as a
 * filter element. Serialization, equality, hashing and text all delegate to the wrapped filter.
 * The stream holds a version followed by whatever MonitorFilter writes, and the reading
 * constructor must consume the data in that same order.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;

import java.io.IOException;

public final class FilterByMonitor implements MonitorFilterElement {
  private static final String TAG = "filter by object monitors";
  private static final int VERSION = 0;
  private final MonitorFilter filter;
  
  public FilterByMonitor(final MonitorObject[] monitors) {
    filter = new MonitorFilter(monitors);
  }

  /**
   * The version is consumed first so that the MonitorFilter reader starts exactly at its own data.
   */
  public FilterByMonitor(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    
    filter = new MonitorFilter(reader);
  }

  public MonitorFilter getFilter() {
    return filter;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterByMonitor)) {
      return false;
    }
    
    final FilterByMonitor other = (FilterByMonitor)obj;
    // Two elements are equal when their wrapped filters are equal, so the result depends entirely
    // on MonitorFilter.equals.
    return other.filter.equals(filter);
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by monitors: " + filter.toString();
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    filter.write(writer);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
