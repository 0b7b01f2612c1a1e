/*
 * Restricts socket data to sockets given by three parallel arrays of ids, display ids and file
 * descriptors. Only the ids feed the SocketFilter used for matching, equality and hashing; the
 * other two arrays are carried along for display and serialization.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;

import java.io.IOException;
import java.util.Arrays;

public final class FilterBySocketId implements SocketFilterElement {
  private static final String TAG = "filter by socket ids";
  private static final int VERSION = 0;
  private final long[] ids;
  private final long[] displayIds;
  private final long[] fds;
  private final SocketFilter filter;
  
  /**
   * These length checks run only when assertions are enabled. In every case, callers must pass
   * arrays of equal length, because write stores a single count for all three.
   */
  public FilterBySocketId(final long[] ids, final long[] displayIds, final long[] fds) {
    assert (ids.length == displayIds.length);
    assert (ids.length == fds.length);
    this.ids = ids;
    this.displayIds = displayIds;
    this.fds = fds;
    filter = new SocketFilter();
    filter.filterIds(ids);
  }

  public FilterBySocketId(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    
    // One shared count is followed by three consecutive blocks rather than interleaved triples.
    // For a count of 2 the layout is id0, id1, display0, display1, fd0, fd1.
    int size = reader.readInt32();
    ids = readLongs(reader, size);
    displayIds = readLongs(reader, size);
    fds = readLongs(reader, size);
    
    filter = new SocketFilter();
    filter.filterIds(ids);
  }
  
  public long[] getIds() {
    return ids;
  }
  
  public long[] getDisplayIds() {
    return displayIds;
  }
  
  public long[] getFds() {
    return fds;
  }

  public SocketFilter getFilter() {
    return filter;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterBySocketId)) {
      return false;
    }
    
    final FilterBySocketId other = (FilterBySocketId)obj;
    // Elements with the same ids but different display ids or descriptors compare equal, because
    // the filter is built from the ids alone.
    return other.filter.equals(filter);
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by socket ids: " + Arrays.toString(ids);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // Only the length of ids is written, and the reader applies it to all three blocks.
    writer.writeInt32(ids.length);
    for (long id : ids) {
      writer.writeInt64(id);
    }
    for (long id : displayIds) {
      writer.writeInt64(id);
    }
    for (long id : fds) {
      writer.writeInt64(id);
    }
  }

  /**
   * Reads size 64-bit values into a new array; a size of zero yields an empty array.
   */
  private long[] readLongs(final ResourceReader reader, final int size) throws IOException {
    final long[] result = new long[size];
    for (int i = 0; i < size; i++) {
      result[i] = reader.readInt64();
    }
    return result;
  }
  
  @Override
  public String getTag() {
    return TAG;
  }
}
