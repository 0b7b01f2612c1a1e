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

/**
 * A hash set of ids.
 * 
 */
public class IdHashSet {
    /** version identifier. */
    private static final int VERSION = 0;

    /** <code>EXT_FORMAT</code> for 32-bit ids. */
    private static final int EXT_FORMAT_32 = 0;

    /** <code>EXT_FORMAT</code> for 64-bit ids. */
    private static final int EXT_FORMAT_64 = 1;

    /** Shift with which the id is cut to bucketize and sub-bucketize it. */
    private static final int BUCKET_SHIFT = 16;

    /** Mask to mask out the lower sixteen bits of an id, its offset within the bucket. */
    private static final int BUCKET_MASK = (1 << BUCKET_SHIFT) - 1;

    /**
     * The base offsets of the buckets. The ids at idOffsets[offsets[i]] to
     * idOffsets[offsets[i + 1] - 1] belong to bucket i.
     */
    private int[] offsets;

    /** The lower sixteen bits of the ids, sorted within each bucket. */
    private char[] idOffsets;

    /** The number of buckets in this hash set. */
    private int nrOfBuckets;

    /** The minimum id value in this hash set. */
    private long minId;

    /** The maximum id value in this hash set. */
    private long maxId;

    /** The hash code of this hash set. Will be computed once, and afterwards reused. */
    private int hashCode;

    /** The total number of ids in this hash set. */
    private int nrOfIds;

    /**
     * Loading a bucket map from stream.
     * 
     * @param reader
     *            Reader for the data stream.
     * @throws IOException
     *             If reading fails.
     */
    public IdHashSet(ResourceReader reader) throws IOException {
        // Reads the layout that write() produces: count, minimum id, maximum id, format flag, then
        // the ids relative to the minimum.
        reader.readVersion(VERSION, VERSION);
        nrOfIds = reader.readInt32();
        // This is the minId stored by write(), so the values that follow are offsets from it and
        // not absolute ids.
        long baseId = reader.readInt64();
        maxId = reader.readInt64();

        // write() chooses the format by the same 2^32 spread rule, so a 32-bit stream only holds
        // offsets that fit in an int.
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

    /**
     * Creating a hash set from a list of 32-bit ids. The ids need to lie in the range from minId to
     * maxId.
     * 
     * @param ids
     *            The list of ids.
     * @param minId
     *            The minimum value in the id list, occurring as key in the hash set.
     * @param maxId
     *            The maximum value in the id list, occurring as key in the hash set.
     */
    public IdHashSet(SplitArray32 ids, long minId, long maxId) {
        // The count includes duplicates, because create() stores every entry.
        nrOfIds = (int) ids.size();

        create(ids, minId, maxId);
    }

    /**
     * Creating a hash set from a list of 64-bit ids. The ids need to lie in the range from minId
     * to maxId.
     * 
     * @param ids
     *            The list of ids.
     * @param minId
     *            The minimum value in the id list, occurring as key in the hash set.
     * @param maxId
     *            The maximum value in the id list, occurring as key in the hash set.
     */
    public IdHashSet(SplitArray48 ids, long minId, long maxId) {
        nrOfIds = (int) ids.size();

        create(ids, minId, maxId);
    }

    /**
     * Creates a hash set for the allocated object ids of a snapshot.
     * 
     * @param theName
     *            The {@link ResourceName} the mapping is for.
     * @param progressReporter
     *            The progress reporter to report the progress to.
     * @return The hash set
     * @throws IOException
     *             if reading fails.
     */
    public static IdHashSet fromAllocations(ResourceName theName, ProgressReporter progressReporter) throws IOException {
        Snapshot snapshot = SnapshotResourceManagerFactory.get(theName.getSession()).getSnapshot(theName);
        AllocationValueIterator it = new AllocationValueIterator(snapshot, theName, progressReporter, I18n
            ._s("Reading the allocation ids ...."));
        // With no allocations these stay at Long.MAX_VALUE and Long.MIN_VALUE. Their difference
        // wraps to 1, so the 32-bit branch runs with zero ids and contains() rejects every id by
        // range.
        long minId = Long.MAX_VALUE;
        long maxId = Long.MIN_VALUE;
        int nrOfIds = 0;
        while (it.next()) {
            // Only the bits above the lowest 26 form the id. Both passes must apply the same
            // shift.
            long id = it.getAllocEvent().getObjectId() >>> 26;

            minId = Math.min(minId, id);
            maxId = Math.max(maxId, id);
            nrOfIds++;
        }

        // The second pass must yield the same events in the same order, because the array is sized
        // by the first count.
        it = new AllocationValueIterator(snapshot, theName, progressReporter, I18n
            ._s("Analyzing the allocation ids ...."));
        if (maxId - minId < 0x100000000L) {
            SplitArray32 ids = new SplitArray32(nrOfIds);
            nrOfIds = 0;
            while (it.next()) {
                long id = it.getAllocEvent().getObjectId() >>> 26;

                // An offset at or above 2^31 becomes a negative int, but create() only uses >>>
                // and masks, so it is read back as unsigned.
                ids.set(nrOfIds, (int) (id - minId));
                nrOfIds++;
            }

            return new IdHashSet(ids, minId, maxId);
        } else {
            SplitArray48 ids = new SplitArray48(nrOfIds);
            nrOfIds = 0;
            while (it.next()) {
                long id = it.getAllocEvent().getObjectId() >>> 26;

                ids.set(nrOfIds, id - minId);
                nrOfIds++;
            }

            return new IdHashSet(ids, minId, maxId);
        }
    }

    /**
     * Writes the bucket map to the given stream.
     * 
     * @param writer
     *            The writer to write the ids with.
     * @throws IOException
     *             if writing fails.
     */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(idOffsets.length);
        writer.writeInt64(minId);
        writer.writeInt64(maxId);

        if (maxId - minId < 0x100000000L) {
            writer.writeInt32(EXT_FORMAT_32);
            for (int i = 0; i < offsets.length - 1; i++) {
                // Rebuilds id - minId from bucket and low bits. Example: bucket 3, low bits 5 give
                // 3 * 65536 + 5 = 196613.
                int baseOffset = i << BUCKET_SHIFT;
                int from = offsets[i];
                int to = offsets[i + 1];
                for (int j = from; j < to; j++) {
                    writer.writeInt32(baseOffset + idOffsets[j]);
                }
            }
        } else {
            writer.writeInt32(EXT_FORMAT_64);
            for (int i = 0; i < offsets.length - 1; i++) {
                // Done in long because the bucket count can exceed 2^16 in the 64-bit format.
                long baseOffset = ((long) i) << BUCKET_SHIFT;
                int from = offsets[i];
                int to = offsets[i + 1];
                for (int j = from; j < to; j++) {
                    writer.writeInt64(baseOffset + idOffsets[j]);
                }
            }
        }
    }

    /**
     * Checks presence of a id in the hash set.
     * 
     * @param id
     *            The id to search for.
     * @return True if the given id can be found.
     */
    public boolean contains(long id) {
        // Besides filtering, this keeps the computed bucket inside the offsets array.
        if (id < minId || id > maxId) {
            return false;
        }
        // Example: with minId 1000 and id 71000, the difference 70000 gives bucket 1 and low bits
        // 4464.
        int bucket = (int) ((id - minId) >>> BUCKET_SHIFT);
        char offset = (char) ((id - minId) & BUCKET_MASK);

        int from = offsets[bucket];
        int to = offsets[bucket + 1];

        // Binary search over one bucket. It relies on sortIdOffsets() having sorted every bucket
        // in create().
        while (from < to) {
            int mid = from + (to - from) / 2;

            if (idOffsets[mid] == offset) {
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
     * Creates a hash set from a 32-bit id list. The ids lie in the range from minId to maxId.
     * 
     * @param ids
     *            The ids to store in the hash set.
     * @param minId
     *            The minimum value in the id list, occurring as key in the hash set.
     * @param maxId
     *            The maximum value in the id list, occurring as key in the hash set.
     */
    private void create(SplitArray32 ids, long minId, long maxId) {
        if (ids.size() == 0) {
            this.minId = 0;
            this.maxId = -1;
        }
        this.minId = minId;
        this.maxId = maxId;

        // One bucket per 65536 id values of spread, whether or not they are used. A spread of 0 to
        // 65535 gives 1 bucket, 65536 gives 2.
        nrOfBuckets = (int) (1 + ((maxId - minId) >>> BUCKET_SHIFT));

        // The extra slot is the end marker, so offsets[i + 1] is valid for the last bucket too.
        offsets = new int[nrOfBuckets + 1];
        // Count the number of ids in each bucket
        for (int i = 0; i < ids.size(); i++) {
            int bucket = (ids.get(i)) >>> BUCKET_SHIFT;
            offsets[bucket]++;
        }

        // Accumulate the per-bucket id counts in the desired offsets
        for (int i = 1; i < offsets.length; i++) {
            // After this, offsets[i] is the end, exclusive, of bucket i. Example: counts [2, 1, 0]
            // become [2, 3, 3].
            offsets[i] += offsets[i - 1];
        }

        // Now all the offsets point one position beyond the bucket in which they lie.
        // Store the less significant bits at their corresponding place,
        // and decrement the buckets accordingly
        idOffsets = new char[(int) ids.size()];
        // The placement loop never decrements this slot, so it stays the end of the last bucket.
        offsets[offsets.length - 1] = idOffsets.length;
        for (int i = 0; i < ids.size(); i++) {
            int bucket = (ids.get(i)) >>> BUCKET_SHIFT;
            // Fills each bucket from its end backwards. Once every id is placed, offsets[i] is the
            // start of bucket i, e.g. [2, 3, 3] becomes [0, 2, 3].
            int newOffset = offsets[bucket] - 1;
            offsets[bucket] = newOffset;
            idOffsets[newOffset] = (char) (ids.get(i) & BUCKET_MASK);
        }

        // Finally sort each bucket individually
        sortIdOffsets();
    }

    /**
     * Creates a hash set from a 64-bit id list. The ids lie in the range from minId to maxId.
     * 
     * @param ids
     *            The ids to store in the hash set.
     * @param minId
     *            The minimum value in the id list, occurring as key in the hash set.
     * @param maxId
     *            The maximum value in the id list, occurring as key in the hash set.
     */
    private void create(SplitArray48 ids, long minId, long maxId) {
        if (ids.size() == 0) {
            this.minId = 0;
            this.maxId = -1;
        }
        this.minId = minId;
        this.maxId = maxId;

        nrOfBuckets = (int) (1 + ((maxId - minId) >>> BUCKET_SHIFT));

        offsets = new int[nrOfBuckets + 1];
        // Count the number of ids in each bucket
        for (int i = 0; i < ids.size(); i++) {
            int bucket = (int) ((ids.get(i)) >>> BUCKET_SHIFT);
            offsets[bucket]++;
        }

        // Accumulate the per-bucket id counts in the desired offsets
        for (int i = 1; i < offsets.length; i++) {
            offsets[i] += offsets[i - 1];
        }

        // Now all the offsets point one position beyond the bucket in which they lie.
        // Store the less significant bits at their corresponding place,
        // and decrement the buckets accordingly
        idOffsets = new char[(int) ids.size()];
        offsets[offsets.length - 1] = idOffsets.length;
        for (int i = 0; i < ids.size(); i++) {
            int bucket = (int) ((ids.get(i)) >>> BUCKET_SHIFT);
            int newOffset = offsets[bucket] - 1;
            offsets[bucket] = newOffset;
            idOffsets[newOffset] = (char) (ids.get(i) & BUCKET_MASK);
        }

        // Finally sort each bucket individually
        sortIdOffsets();

    }

    /**
     * Sorts the offsets of each bucket.
     */
    private void sortIdOffsets() {
        // Only the order within a bucket is left to establish, because the counting sort already
        // grouped the ids by bucket.
        for (int i = 0; i < nrOfBuckets; i++) {
            int from = offsets[i];
            int to = offsets[i + 1];
            sortIdOffsets(from, to);
        }
    }

    /**
     * Helper method for quick-sort.
     * 
     * @param from
     *            From index
     * @param to
     *            To index
     */
    private void sortIdOffsets(int from, int to) {
        // Ranges of zero or one element are already sorted.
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
     * Helper method for quick-sort.
     * 
     * @param from
     *            From index
     * @param to
     *            To index
     * @return The partition position
     */
    private int partition(int from, int to) {
        // The middle element is the pivot. It is parked at to - 1 so the scan below can skip it.
        int mid = from + (to - from) / 2;

        char pivot = idOffsets[mid];
        char tmp;

        tmp = idOffsets[to - 1];
        idOffsets[to - 1] = pivot;
        idOffsets[mid] = tmp;

        int curr = from;
        // Lomuto scheme: elements below the pivot move to the front, and equal ones stay behind
        // it.
        for (int i = from; i < to - 1; i++) {
            if (idOffsets[i] < pivot) {
                tmp = idOffsets[curr];
                idOffsets[curr] = idOffsets[i];
                idOffsets[i] = tmp;
                curr++;
            }
        }
        idOffsets[to - 1] = idOffsets[curr];
        // The pivot takes its final position, and the callers recurse on both sides of curr but
        // never on curr itself.
        idOffsets[curr] = pivot;

        return curr;
    }

    @Override
    public boolean equals(Object theObj) {
        if (theObj instanceof IdHashSet) {
            IdHashSet other = (IdHashSet) theObj;
            return equals(other);
        }
        return false;
    }

    /**
     * Special equals method for two {@link IdHashSet}s.
     * 
     * @param theOther
     *            The other {@link IdHashSet} to compare to.
     * @return True if the given other {@link IdHashSet} is equal to this hash set.
     */
    public boolean equals(IdHashSet theOther) {
        if (theOther == this) {
            return true;
        }
        // A cheap reject before the array compare. Equality looks at minId, the bucket boundaries
        // and idOffsets, not at maxId.
        if (hashCode() != theOther.hashCode()) {
            return false;
        }
        return (minId == theOther.minId) && Arrays.equals(offsets, theOther.offsets)
            && Arrays.equals(idOffsets, theOther.idOffsets);
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so an array that hashes to 0 is rehashed on every call. The
        // cache is only valid because idOffsets never changes after create().
        if (hashCode == 0) {
            hashCode = Arrays.hashCode(idOffsets);
        }
        return hashCode;
    }

    @Override
    public String toString() {
        return idOffsets.length + " ids in the range from " + minId + " to " + maxId;
    }

    /**
     * Returns the total number of ids in the hashset.
     * 
     * @return Number of ids.
     */
    public int size() {
        return nrOfIds;
    }
}
