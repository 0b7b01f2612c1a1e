/*
 * Wraps a ReentrantLockFilter built from reentrant lock objects so it can be stored as a named
 * filter element. Persistence, equality, hashing and text all delegate to the wrapped filter. The
 * stream holds a version followed by the filter's own data.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ReentrantLockFilter;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;

import java.io.IOException;

public final class FilterByReentrantLock implements ReentrantLockFilterElement {
  private static final String TAG = "filter by reentrant locks";
  private static final int VERSION = 0;
  private final ReentrantLockFilter filter;
  
  public FilterByReentrantLock(final ReentrantLockObject[] monitors) {
    filter = new ReentrantLockFilter(monitors);
  }

  /**
   * The version must be consumed before the ReentrantLockFilter reads its own data, mirroring the
   * order used in write.
   */
  public FilterByReentrantLock(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    
    filter = new ReentrantLockFilter(reader);
  }

  public ReentrantLockFilter getFilter() {
    return filter;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterByReentrantLock)) {
      return false;
    }
    
    final FilterByReentrantLock other = (FilterByReentrantLock)obj;
    // The result depends entirely on ReentrantLockFilter.equals.
    return other.filter.equals(filter);
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by reentrant locks: " + filter.toString();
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
