/*
 * Immutable pair of byte and object counts that serves as the summable value of the allocation
 * statistics. Sums build new instances and leave the receiver unchanged.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.Value;

public final class BytesAndObjects implements Value<BytesAndObjects> {
	/**
	 * Both counts are zero, so summing onto it yields the other operand's counts.
	 */
	public static final BytesAndObjects EMPTY = new BytesAndObjects(0, 0);
	private final long bytes;
	private final long objects;
	
	public BytesAndObjects(long bytes, long objects) {
		super();
		this.bytes = bytes;
		this.objects = objects;
	}
	

	public long getBytes() {
		return bytes;
	}

	public long getObjects() {
		return objects;
	}
	@Override
	public BytesAndObjects getSum(BytesAndObjects toAdd) {
		// Adds the counts field by field with long arithmetic, which wraps silently on overflow;
		// e.g. (100 bytes, 2 objects) plus (50, 1) gives (150, 3).
		return new BytesAndObjects(bytes + toAdd.bytes, objects + toAdd.objects);
	}
	
	public BytesAndObjects getSum(long bytesToAdd, long objectsToAdd) {
		return new BytesAndObjects(bytes + bytesToAdd, objects + objectsToAdd);
	}

	@Override
	public String toString() {
		return bytes + " bytes, " + objects + " objects";
	}
}
