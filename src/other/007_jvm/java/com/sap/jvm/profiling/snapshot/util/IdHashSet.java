/*
 * Holds a set of 64-bit ids for membership tests. Each id is taken relative to minId and split
 * into a bucket number (the upper bits) and a 16-bit low part stored in a char array, and a
 * prefix-sum array marks each bucket's slice of that array. Every constructor passes relative ids
 * to create, which counting-sorts the low parts into buckets and then quicksorts each bucket so
 * that contains can binary search it. write emits the relative ids in bucket order, in 32- or
 * 64-bit width depending on the range, and the reader constructor reads that layout back.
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
	 * A shift of 16 gives each bucket 65536 consecutive relative ids, so the low part always fits
	 * in a char.
	 */
	private static final int BUCKET_SHIFT = 16;
	private static final int BUCKET_MASK = (1 << BUCKET_SHIFT) - 1;
	
	/**
	 * Bucket b occupies idOffsets[offsets[b]] up to offsets[b + 1]; the final entry equals the
	 * total number of ids.
	 */
	private int[] offsets;
	private char[] idOffsets;
	private int nrOfBuckets;
	/**
	 * minId and maxId are absolute; everything stored in idOffsets is relative to minId.
	 */
	private long minId;
	private long maxId;
	private int hashCode;
	private int nrOfIds;
	
	/**
	 * Reads the layout that write produces: version, count, minId, maxId, a width flag, then that
	 * many relative ids.
	 */
	public IdHashSet(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, VERSION);
		nrOfIds = reader.readInt32();
		long minId = reader.readInt64();
		long maxId = reader.readInt64();
		if (reader.readInt32() == EXT_FORMAT_32) {
			SplitArray32 ids = new SplitArray32(nrOfIds);
			for (int i = 0; i < nrOfIds; i++) {
				ids.set(i, reader.readInt32());
			}
			create(ids, minId, maxId);
		}
		else {
			SplitArray48 ids = new SplitArray48(nrOfIds);
			for (int i = 0; i < nrOfIds; i++) {
				ids.set(i, reader.readInt64());
			}
			create(ids, minId, maxId);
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
	 * Makes two passes over the allocations: the first finds the count and the id range, and the
	 * second fills the array with ids relative to minId.
	 */
	public static IdHashSet fromAllocations(ResourceName name, ProgressReporter reporter) throws IOException {
		Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
		AllocationValueIterator iterator = new AllocationValueIterator(snapshot, name, reporter, I18n.___2("Reading the allocation ids ...."));
		long minId = Long.MAX_VALUE;
		long maxId = Long.MIN_VALUE;
		int nrOfIds = 0;
		while (iterator.next()) {
			long id = (iterator.getAllocEvent().getObjectId() >>> 26);
			minId = Math.min(minId, id);
			maxId = Math.max(maxId, id);
			nrOfIds++;
		}
		iterator = new AllocationValueIterator(snapshot, name, reporter, I18n.___2("Analyzing the allocation ids ...."));
		// For example, minId 100 and maxId 100 + 2^20 give a range below 2^32, so the 32-bit array
		// is used.
		if ((maxId - minId) < (1L << 32)) {
			SplitArray32 ids = new SplitArray32(nrOfIds);
			nrOfIds = 0;
			while (iterator.next()) {
				long id = (iterator.getAllocEvent().getObjectId() >>> 26);
				ids.set(nrOfIds, (int) (id - minId));
				nrOfIds++;
			}
			return new IdHashSet(ids, minId, maxId);
		}
		else {
			SplitArray48 ids = new SplitArray48(nrOfIds);
			nrOfIds = 0;
			while (iterator.next()) {
				long id = (iterator.getAllocEvent().getObjectId() >>> 26);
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
		if ((maxId - minId) < (1L << 32)) {
			writer.writeInt32(EXT_FORMAT_32);
			for (int i = 0; i < offsets.length - 1; i++) {
				// Rebuilds the relative id as bucket times 65536 plus the low part, e.g. bucket 3
				// with low part 5 gives 196613.
				int baseOffset = i << BUCKET_SHIFT;
				int from = offsets[i];
				int to = offsets[i + 1];
				for (int j = from; j < to; j++) {
					writer.writeInt32(baseOffset + idOffsets[j]);
				}
			}
		}
		else {
			writer.writeInt32(EXT_FORMAT_64);
			for (int i = 0; i < offsets.length - 1; i++) {
				long baseOffset = ((long) i) << BUCKET_SHIFT;
				int from = offsets[i];
				int to = offsets[i + 1];
				for (int j = from; j < to; j++) {
					writer.writeInt64(baseOffset + idOffsets[j]);
				}
			}
		}
	}
	
	public boolean contains(long id) {
		if ((id < minId) || (id > maxId)) {
			return false;
		}
		// For example, id - minId = 70000 gives bucket 1 and low part 70000 - 65536 = 4464.
		int bucket = (int) ((id - minId) >>> BUCKET_SHIFT);
		char  offset = (char) ((id - minId) & BUCKET_MASK);
		int from = offsets[bucket];
		int to = offsets[bucket + 1];
		// Binary search depends on each bucket slice having been sorted by sortIdOffsets.
		while (from < to) {
			int mid = from + (to - from) / 2;
			if (idOffsets[mid] == offset) {
				return true;
			}
			if (offset > idOffsets[mid]) {
				from = mid + 1;
			}
			else {
				to = mid;
			}
		}
		return false;
	}
	
	private void create(SplitArray32 ids, long minId, long maxId) {
		if (ids.size() == 0) {
			this.minId = 0;
			this.maxId = -1;
		}
		this.minId = minId;
		this.maxId = maxId;
		// A range of 70000 gives 70000 >>> 16 = 1, plus one, so two buckets; offsets gets one more
		// slot than there are buckets.
		nrOfBuckets = (int) (1L + ((maxId - minId) >>> BUCKET_SHIFT));
		offsets = new int[nrOfBuckets + 1];
		for (int i = 0; i < ids.size(); i++) {
			int bucket = ids.get(i) >>> BUCKET_SHIFT;
			offsets[bucket]++;
		}
		// The prefix sum turns the per-bucket counts into end positions; the extra last slot has a
		// count of zero, so it ends up holding the total.
		for (int i = 1; i < offsets.length; i++) {
			offsets[i] += offsets[i - 1];
		}
		idOffsets = new char[(int) ids.size()];
		offsets[offsets.length - 1] = idOffsets.length;
		// Each placement moves its bucket's end pointer down by one, so after the loop offsets[b]
		// is the bucket's start. For example, counts [2,1] become [2,3,3] after the prefix sum and
		// [0,2,3] once all three ids are placed.
		for (int i = 0; i < ids.size(); i++) {
			int bucket = ids.get(i) >>> BUCKET_SHIFT;
			int newOffset = offsets[bucket] - 1;
			offsets[bucket] = newOffset;
			idOffsets[newOffset] = (char) (ids.get(i) & BUCKET_MASK);
		}
		// Buckets are filled in input order, so they must be sorted here before contains can
		// search them.
		sortIdOffsets();
	}
	
	private void create(SplitArray48 ids, long minId, long maxId) {
		if (ids.size() == 0) {
			this.minId = 0;
			this.maxId = -1;
		}
		this.minId = minId;
		this.maxId = maxId;
		nrOfBuckets = (int) (1L + ((maxId - minId) >>> BUCKET_SHIFT));
		offsets = new int[nrOfBuckets + 1];
		for (int i = 0; i < ids.size(); i++) {
			int bucket = (int) (ids.get(i) >>> BUCKET_SHIFT);
			offsets[bucket]++;
		}
		for (int i = 1; i < offsets.length; i++) {
			offsets[i] += offsets[i - 1];
		}
		idOffsets = new char[(int) ids.size()];
		offsets[offsets.length - 1] = idOffsets.length;
		for (int i = 0; i < ids.size(); i++) {
			int bucket = (int) (ids.get(i) >>> BUCKET_SHIFT);
			int newOffset = offsets[bucket] - 1;
			offsets[bucket] = newOffset;
			idOffsets[newOffset] = (char) (ids.get(i) & BUCKET_MASK);
		}
		sortIdOffsets();
	}
	
	private void sortIdOffsets() {
		for (int i = 0; i < nrOfBuckets; i++) {
			int from = offsets[i];
			int to = offsets[i + 1];
			sortIdOffsets(from, to);
		}
	}
	
	private void sortIdOffsets(int from, int to) {
		if (from >= to) {
			return;
		}
		if ((from + 1) == to) {
			return;
		}
		int pivotPos = partition(from, to);
		sortIdOffsets(from, pivotPos);
		sortIdOffsets(pivotPos + 1, to);
	}
	
	private int partition(int from, int to) {
		// Swaps the middle element to the end as the pivot. Smaller values are then gathered at
		// the front, and the pivot lands at curr, its final sorted index.
		int mid = from + (to - from) / 2;
		char pivot = idOffsets[mid];
		char tmp = idOffsets[to - 1];
		idOffsets[to - 1] = pivot;
		idOffsets[mid] = tmp;
		int curr = from;
		for (int i = from; i < to - 1; i++) {
			if (idOffsets[i] < pivot) {
				tmp = idOffsets[curr];
				idOffsets[curr] = idOffsets[i];
				idOffsets[i] = tmp;
				curr++;
			}
		}
		idOffsets[to - 1] = idOffsets[curr];
		idOffsets[curr] = pivot;
		return curr;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IdHashSet) {
			IdHashSet other = (IdHashSet) obj;
			return equals(other);
		}
		return false;
	}
	
	public boolean equals(IdHashSet other) {
		if (other == this) {
			return true;
		}
		// Equality looks at minId, the bucket bounds and idOffsets; the hash only at idOffsets.
		if (hashCode() != other.hashCode()) {
			return false;
		}
		return (minId == other.minId) && Arrays.equals(offsets, other.offsets)
			&& Arrays.equals(idOffsets, other.idOffsets);
	}
	
	public int hashCode() {
		// Zero marks the hash as not yet computed, so a set whose array hash really is zero
		// recomputes it on every call.
		if (hashCode == 0) {
			hashCode = Arrays.hashCode(idOffsets);
		}
		return hashCode;
	}
	
	public String toString() {
		return idOffsets.length + " ids in the range from " + minId + " to " + maxId;
	}
	
	/**
	 * Returns the count fixed at construction, which matches idOffsets.length.
	 */
	public int size() {
		return nrOfIds;
	}
}
