/*
 * Stores a set of long ids compactly and answers membership queries. Each id's distance from minId
 * is split into a bucket number (the bits above the low 16) and a 16-bit char offset inside that
 * bucket. offsets marks where each bucket's slice starts in idOffsets, and create sorts every
 * slice so contains can binary-search it. A set can be built from arrays of ids relative to minId,
 * read back from a ResourceReader, or built from allocation events in two passes; write emits the
 * relative ids bucket by bucket in the layout the reader constructor expects.
 */
package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.alloc.AllocationValueIterator;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray48;

import java.io.IOException;
import java.util.Arrays;

public class IdHashSet {
  private static final int VERSION = 0;

  private static final int EXT_FORMAT_32 = 0;
  private static final int EXT_FORMAT_64 = 1;

  /**
   * 16 bits per bucket keeps each in-bucket offset within a char; relative id 0x10005 lands in
   * bucket 1 at offset 5.
   */
  private static final int BUCKET_SHIFT = 16;
  private static final int BUCKET_MASK = (1 << BUCKET_SHIFT) - 1;

  /**
   * offsets has nrOfBuckets + 1 entries, and bucket b owns idOffsets[offsets[b]] up to offsets[b +
   * 1], so the last entry equals the total id count.
   */
  private int[] offsets;
  private char[] idOffsets;
  private int nrOfBuckets;
  private long minId;
  private long maxId;
  private int hashCode;
  private int nrOfIds;

  /**
   * Reads, in order, the version, the id count, minId, maxId, a format flag and then that many
   * relative ids, matching what write produces.
   */
  public IdHashSet(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION, VERSION);
    nrOfIds = reader.readInt32();
    final long baseId = reader.readInt64();
    maxId = reader.readInt64();
    // The flag selects 32- or 64-bit id entries; any value other than EXT_FORMAT_32 is read as the
    // 64-bit form.
    if (reader.readInt32() == EXT_FORMAT_32) {
      SplitArray32 ids = new SplitArray32(nrOfIds);
      for (int i = 0; i < nrOfIds; i++) {
        ids.set(i, reader.readInt32());
      }

      create(ids, baseId, maxId);
    } else {
      SplitArray48 ids = new SplitArray48(nrOfIds);
      for (int i = 0; i < nrOfIds; i++) {
        ids.set(i, reader.readInt64());
      }

      create(ids, baseId, maxId);
    }
  }

  public IdHashSet(SplitArray32 ids, long minId, long maxId) {
    nrOfIds = (int) ids.size();
    create(ids, minId, maxId);
  }

  public IdHashSet(SplitArray48 ids, long minId, long maxId) {
    nrOfIds = (int) ids.size();
    create(ids, minId, maxId);
  }

  /**
   * Runs two passes over the allocations: the first finds minId, maxId and the count so the second
   * can size the array and store ids relative to minId.
   */
  static public IdHashSet fromAllocations(ResourceName name, ProgressReporter reporter)
      throws IOException {
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);

    AllocationValueIterator it = new AllocationValueIterator(snapshot, name, reporter,
        I18n.___2("Reading the allocation ids ...."));

    long minId = Long.MAX_VALUE;
    long maxId = Long.MIN_VALUE;
    int nrOfIds = 0;
    while (it.next()) {
      // Only the bits above the low 26 of the object id are kept as the id.
      long id = (it.getAllocEvent().getObjectId() >>> 26);
      minId = Math.min(minId, id);
      maxId = Math.max(maxId, id);

      nrOfIds++;
    }

    it = new AllocationValueIterator(snapshot, name, reporter,
        I18n.___2("Analyzing the allocation ids ...."));

    // When the span fits in 32 bits the smaller array is used; relative values up to 2^32 - 1 are
    // stored as ints and read back with unsigned shifts in create.
    if ((maxId - minId) < (1L << 32)) {
      SplitArray32 ids = new SplitArray32(nrOfIds);
      nrOfIds = 0;
      while (it.next()) {
        long id = (it.getAllocEvent().getObjectId() >>> 26);
        ids.set(nrOfIds, (int) (id - minId));
        nrOfIds++;
      }

      return new IdHashSet(ids, minId, maxId);
    } else {
      SplitArray48 ids = new SplitArray48(nrOfIds);
      nrOfIds = 0;
      while (it.next()) {
        long id = (it.getAllocEvent().getObjectId() >>> 26);
        ids.set(nrOfIds, id - minId);
        nrOfIds++;
      }

      return new IdHashSet(ids, minId, maxId);
    }
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(idOffsets.length);

    writer.writeInt64(minId);
    writer.writeInt64(maxId);

    // Uses the same span test as fromAllocations to pick the entry width, recording the choice as
    // the format flag.
    if (maxId - minId < (1L << 32)) {
      writer.writeInt32(EXT_FORMAT_32);
      for (int i = 0; i < offsets.length - 1; ++i) {
        // Adding the bucket base to the char offset rebuilds the relative id, so bucket 2 with
        // offset 7 writes 131079.
        final int baseOffset = i << BUCKET_SHIFT;
        final int from = offsets[i];
        final int to = offsets[i + 1];
        for (int j = from; j < to; ++j) {
          writer.writeInt32(baseOffset + idOffsets[j]);
        }
      }
    } else {
      writer.writeInt32(EXT_FORMAT_64);
      for (int i = 0; i < offsets.length - 1; ++i) {
        final long baseOffset = ((long) i) << BUCKET_SHIFT;
        final int from = offsets[i];
        final int to = offsets[i + 1];
        for (int j = from; j < to; ++j) {
          writer.writeInt64(baseOffset + idOffsets[j]);
        }
      }
    }
  }

  public boolean contains(long id) {
    if ((id < minId) || (id > maxId)) {
      return false;
    }

    // Ids in range always map to a bucket below nrOfBuckets, because nrOfBuckets was derived from
    // the same maxId - minId span.
    int bucket = (int) ((id - minId) >>> BUCKET_SHIFT);
    char offset = (char) ((id - minId) & BUCKET_MASK);
    int from = offsets[bucket];
    int to = offsets[bucket + 1];
    // do binary search in the idOffsets
    while (from < to) {
      int mid = from + (to - from) / 2;
      if (idOffsets[mid] == offset) {
        // found the offset
        return true;
      } else if (offset > idOffsets[mid]) {
        from = mid + 1;
      } else {
        to = mid;
      }
    }

    return false;
  }

  /**
   * Places the ids with a counting sort by bucket: count per bucket, turn the counts into running
   * end positions, then fill each bucket from its end downward. Counts [2, 1, 0] become [2, 3, 3],
   * and after filling offsets is [0, 2, 3].
   */
  private void create(SplitArray32 ids, long minId, long maxId) {
    if (ids.size() == 0) {
      this.minId = 0;
      this.maxId = -1;
    }
    this.minId = minId;
    this.maxId = maxId;
    nrOfBuckets = 1 + (int) ((maxId - minId) >>> BUCKET_SHIFT);
    offsets = new int[nrOfBuckets + 1];
    for (int i = 0; i < ids.size(); ++i) {
      // The unsigned shift keeps relative ids above Integer.MAX_VALUE in the right bucket.
      int bucket = ids.get(i) >>> BUCKET_SHIFT;
      offsets[bucket]++;
    }

    for (int i = 1; i < offsets.length; ++i) {
      offsets[i] += offsets[i - 1];
    }

    idOffsets = new char[(int) ids.size()];
    // The prefix sum already leaves the total here; setting it again keeps the end sentinel
    // explicit.
    offsets[offsets.length - 1] = idOffsets.length;
    for (int i = 0; i < ids.size(); ++i) {
      final int bucket = (ids.get(i) >>> BUCKET_SHIFT);
      // Decrementing before storing leaves offsets[bucket] at the bucket's first slot once all its
      // ids are placed.
      final int newOffset = offsets[bucket] - 1;
      offsets[bucket] = newOffset;
      idOffsets[newOffset] = (char) (ids.get(i) & BUCKET_MASK);
    }

    // Ids arrive unordered within a bucket, and contains depends on sorted slices.
    sortIdOffsets();
  }

  /**
   * Same counting sort as the 32-bit variant, with long ids cast to int bucket numbers.
   */
  private void create(SplitArray48 ids, long minId, long maxId) {
    if (ids.size() == 0) {
      this.minId = 0;
      this.maxId = -1;
    }
    this.minId = minId;
    this.maxId = maxId;
    nrOfBuckets = 1 + (int) ((maxId - minId) >>> BUCKET_SHIFT);
    offsets = new int[nrOfBuckets + 1];
    for (int i = 0; i < ids.size(); ++i) {
      int bucket = (int) (ids.get(i) >>> BUCKET_SHIFT);
      offsets[bucket]++;
    }

    for (int i = 1; i < offsets.length; ++i) {
      offsets[i] += offsets[i - 1];
    }

    idOffsets = new char[(int) ids.size()];
    offsets[offsets.length - 1] = idOffsets.length;
    for (int i = 0; i < ids.size(); ++i) {
      final int bucket = (int) (ids.get(i) >>> BUCKET_SHIFT);
      final int newOffset = offsets[bucket] - 1;
      offsets[bucket] = newOffset;
      idOffsets[newOffset] = (char) (ids.get(i) & BUCKET_MASK);
    }

    sortIdOffsets();
  }

  /**
   * Sorts each bucket's slice on its own; slices never mix, so the bucket boundaries stay valid.
   */
  private void sortIdOffsets() {
    for (int i = 0; i < nrOfBuckets; ++i) {
      final int from = offsets[i];
      final int to = offsets[i + 1];
      sortIdOffsets(from, to);
    }
  }

  /**
   * Quicksort on idOffsets[from, to); slices of zero or one element are already sorted.
   */
  private void sortIdOffsets(int from, int to) {
    if (from < to) {
      if (from + 1 == to) {
        return;
      }

      int pivotPos = partition(from, to);

      sortIdOffsets(from, pivotPos);
      sortIdOffsets(pivotPos + 1, to);
    }
  }

  /**
   * Partitions around the middle element, which is parked at to - 1 during the scan and then moved
   * to its final index, which is returned.
   */
  private int partition(int from, int to) {
    int mid = from + (to - from) / 2;

    int currMarker = mid;
    char pivot = idOffsets[currMarker];

    // swap idOffsets[currMarker] and idOffsets[to - 1]
    char tmp;
    tmp = idOffsets[to - 1];
    idOffsets[to - 1] = pivot;
    idOffsets[currMarker] = tmp;
    currMarker = from;

    // every element before currMarker is smaller than the pivot. currMarker is somewhere in the
    // middle of the list from position from to position to - 1
    for (int i = from; i < to - 1; i++) {
      if (idOffsets[i] < pivot) {
        // swap idOffsets[currMarker] with idOffsets[i]. currMarker is the next position at which
        // an element smaller than the pivot will be placed

        tmp = idOffsets[currMarker];
        idOffsets[currMarker] = idOffsets[i];
        idOffsets[i] = tmp;
        currMarker++;
      }
    }

    // swap idOffsets[currMarker] and idOffsets[to - 1] and return the currMarker position. Now all
    // elements smaller than idOffsets[currMarker] are to the left of currMarker and
    // idOffsets[currMarker] has been put to the right position

    idOffsets[to - 1] = idOffsets[currMarker];
    idOffsets[currMarker] = pivot;

    return currMarker;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof IdHashSet) {
      IdHashSet other = (IdHashSet) obj;
      return equals(other);

    }
    return false;
  }

  /**
   * Equality depends on minId, the bucket boundaries and idOffsets. maxId takes no part.
   */
  public boolean equals(IdHashSet other) {
    if (other == this) {
      return true;
    }

    // Comparing the cached hash first rejects most unequal sets without walking the arrays.
    if (hashCode() != other.hashCode()) {
      return false;
    }

    return (minId == other.minId) && Arrays.equals(offsets, other.offsets)
        && Arrays.equals(idOffsets, other.idOffsets);
  }

  @Override
  public int hashCode() {
    // The hash covers idOffsets only and is cached after first use; a computed value of 0 is
    // recomputed on each call.
    if (hashCode == 0) {
      hashCode = Arrays.hashCode(idOffsets);
    }

    return hashCode;
  }

  @Override
  public String toString() {
    // Reports the stored offset count, which equals the number of ids given at construction.
    return idOffsets.length + " ids in the range from " + minId + " to " + maxId;
  }

  /**
   * Returns the count given or read at construction, not a recount of idOffsets.
   */
  public int size() {
    return nrOfIds;
  }
}
