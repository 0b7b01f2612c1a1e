/*
 * Identifies a GC event by the number of its GC and its index within that GC. Ids are ordered by
 * gc number first, then by index. They are written as an int64 followed by an int32.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Comparator;

public final class GcEventId implements Comparable<GcEventId> {
  
  private final long gcNumber;
  private final int index;
  
  public GcEventId(long gcNumber, int index) {
    this.gcNumber = gcNumber;
    this.index = index;
  }
  
  /**
   * Reads the fields in the same order that write emits them.
   */
  public GcEventId(ResourceReader reader) throws IOException {
    this.gcNumber = reader.readInt64();
    this.index = reader.readInt32();
  }
  
  public long getGcNumber() {
    return gcNumber;
  }

  public int getIndex() {
    return index;
  }
  
  /**
   * Only the upper 32 bits of gcNumber enter the hash. For example, ids (1, 0) and (2, 0) both
   * hash to 0.
   */
  public int hashCode() {
    return (int) (gcNumber >> 32) ^ index;
  }
  
  public boolean equals(Object obj) {
    if (obj instanceof GcEventId) {
      GcEventId other = (GcEventId) obj;
      return gcNumber == other.gcNumber && index == other.index;
    }
    return false;
  }
  
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(gcNumber);
    writer.writeInt32(index);
  }

  @Override
  public int compareTo(GcEventId o) {
    if (this.gcNumber != o.gcNumber) return (this.gcNumber < o.gcNumber ? -1 : 1);
    // Reached only with equal gc numbers. For example, index 3 against 5 gives -2.
    return this.index - o.index;
  }
  
  /**
   * Shared stateless instance that just delegates to compareTo.
   */
  private static final Comparator<GcEventId> comparator = 
    new Comparator<GcEventId>() {
      public int compare(GcEventId o1, GcEventId o2) {
        return o1.compareTo(o2);
      }
    };

  public static Comparator<GcEventId> getComparator() {
    return comparator;
  }


}
