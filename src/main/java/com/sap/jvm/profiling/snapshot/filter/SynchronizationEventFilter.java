/*
 * Keeps a set of synchronization event ids as an array sorted with the type's comparator, so
 * membership tests can binary-search it. narrow and widen never change this filter; they return
 * new ones built from a set intersection or union. write and the reader constructor use the same
 * layout: a 32-bit count, then each id in turn.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class SynchronizationEventFilter {

  private final SynchronizationEventId[] events;
  private int hashCode;

  /**
   * Sorts the caller's array in place and keeps that same array, so later changes the caller makes
   * to it show up in this filter.
   */
  public SynchronizationEventFilter(SynchronizationEventId[] events) {
    super();
    this.events = events;
    Arrays.sort(events, SynchronizationEventId.getComparator());
  }

  public SynchronizationEventFilter(ResourceReader reader) throws IOException {
    super();
    // The count read first sizes the array; each id then reads itself from the same reader, in the
    // order write emits them.
    this.events = new SynchronizationEventId[reader.readInt32()];
    for (int i = 0; i < this.events.length; i++) {
      this.events[i] = new SynchronizationEventId(reader);
    }
    Arrays.sort(this.events, SynchronizationEventId.getComparator());
  }

  /**
   * Returns a copy so callers cannot reorder the sorted array that matches depends on.
   */
  public SynchronizationEventId[] getEvents() {
    SynchronizationEventId[] result = new SynchronizationEventId[this.events.length];
    System.arraycopy(this.events, 0, result, 0, this.events.length);
    return result;
  }

  public boolean matches(long id) {
    return Arrays.binarySearch(this.events, new SynchronizationEventId(id, 0L)) >= 0;
  }

  public SynchronizationEventFilter narrow(SynchronizationEventFilter other) {
    return narrow(new SynchronizationEventFilter[]{other});
  }

  /**
   * Starts from this filter's ids and keeps only those present in every other filter; an empty
   * array yields the same ids. The constructor re-sorts the HashSet's unordered output.
   */
  public SynchronizationEventFilter narrow(SynchronizationEventFilter[] others) {
    Set<SynchronizationEventId> filters = new HashSet<>();
    filters.addAll(Arrays.asList(this.events));
    for (SynchronizationEventFilter f : others) {
      filters.retainAll(Arrays.asList(f.events));
    }
    return new SynchronizationEventFilter(filters.toArray(new SynchronizationEventId[filters.size()]));
  }

  public SynchronizationEventFilter widen(SynchronizationEventFilter other) {
    return widen(new SynchronizationEventFilter[]{other});
  }

  public SynchronizationEventFilter widen(SynchronizationEventFilter[] others) {
    Set<SynchronizationEventId> filters = new HashSet<>();
    filters.addAll(Arrays.asList(this.events));
    for (SynchronizationEventFilter f : others) {
      filters.addAll(Arrays.asList(f.events));
    }
    return new SynchronizationEventFilter(filters.toArray(new SynchronizationEventId[filters.size()]));
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt32(this.events.length);
    for (SynchronizationEventId ev : this.events) {
      ev.write(writer);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SynchronizationEventFilter) {
      SynchronizationEventFilter filter = (SynchronizationEventFilter)obj;
      int h1 = this.hashCode;
      int h2 = filter.hashCode;

      // A cached value of 0 means not yet computed, so differing hashes rule out equality only
      // when both are known.
      if (h1 == h2 || h1 == 0 || h2 == 0) {
        return Arrays.equals(this.events, filter.events);
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // 0 marks "not computed", so a real hash of 0 is stored as 1 to avoid recomputing on every
    // call.
    if (this.hashCode == 0) {
      int h = Arrays.hashCode(this.events);
      this.hashCode = h == 0 ? 1 : h;
    }
    return this.hashCode;
  }

  @Override
  public String toString() {
    return Arrays.toString(this.events);
  }
}
