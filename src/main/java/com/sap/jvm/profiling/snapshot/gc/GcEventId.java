/*
 * Identifies a GC event by the number of its GC run and its index within that run, and orders
 * these ids by run first, then by index. A reader constructor and write() persist the two fields
 * in the same order, so they can round-trip the id. equals, hashCode and compareTo all use both
 * fields.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Comparator;

/**
 * An Id for a Gc-Event.
 * 
 *
 */
public final class GcEventId implements Comparable<GcEventId>{

	private final long gcNumber;
	private final int index;
	
	/**
	 * Delegates to compareTo, so ids sort by GC number and then by index.
	 */
	private static final Comparator<GcEventId> comparator = new Comparator<GcEventId>() {
		public int compare(GcEventId o1, GcEventId o2) {
			return o1.compareTo(o2);
		}
	};
	
	/**
	 * @param gcNumber The number of the GC-run
	 * @param index The index in the GC-run
	 */
	public GcEventId(long gcNumber, int index) {
		this.gcNumber = gcNumber;
		this.index = index;
	}
	
	/**
	 * Reads the 64-bit GC number before the 32-bit index, the same order that write() uses.
	 */
	public GcEventId(ResourceReader reader) throws IOException {
		gcNumber = reader.readInt64();
		index = reader.readInt32();
	}
	
	public long getGcNumber() {
		return gcNumber;
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	public int hashCode() {
		// Only the upper 32 bits of gcNumber go into the hash; for example, any gcNumber below
		// 2^32 gives a hash equal to index.
		return (int) (gcNumber >> 32 ^ index);
	}	
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GcEventId) {
			GcEventId other = (GcEventId) obj;
			return gcNumber == other.gcNumber && index == other.index;
		}
		return false;
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(gcNumber);
		writer.writeInt32(index);
	}

	public int compareTo(GcEventId o) {
		if(this.gcNumber != o.gcNumber) {
			return this.gcNumber < o.gcNumber ? -1 : 1;
		} else {
			// Within the same GC run, ids are ordered by their index.
			return this.index - o.index;
		}
	}

	public static Comparator<GcEventId> getComparator() {
		return comparator;
	}
}
