package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * Immutable tally of allocated bytes and objects, split into heap and stack parts. Sums build new
 * instances, and the combined totals add the two parts on demand.
 */
public final class BytesAndObjects implements Value<BytesAndObjects> {

	/**
	 * All-zero value that serves as the neutral start for summing: EMPTY.getSum(x) has the same
	 * counts as x.
	 */
	public static final BytesAndObjects EMPTY = new BytesAndObjects(0, 0, 0, 0);
	private final long heapBytes;
	private final long heapObjects;
	private final long stackBytes;
	private final long stackObjects;

	public BytesAndObjects(long heapBytes, long heapObjects, long stackBytes, long stackObjects) {
		this.heapBytes = heapBytes;
		this.heapObjects = heapObjects;
		this.stackBytes = stackBytes;
		this.stackObjects = stackObjects;
	}

	/**
	 * Heap plus stack, e.g. 100 heap bytes and 16 stack bytes give 116. Like getObjects, this long
	 * addition wraps silently on overflow.
	 */
	public long getBytes() {
		return this.heapBytes + this.stackBytes;
	}

	public long getObjects() {
		return this.heapObjects + this.stackObjects;
	}

	public long getHeapBytes() {
		return this.heapBytes;
	}

	public long getHeapObjects() {
		return this.heapObjects;
	}

	public long getStackBytes() {
		return this.stackBytes;
	}

	public long getStackObjects() {
		return this.stackObjects;
	}

	@Override
	public BytesAndObjects getSum(BytesAndObjects toAdd) {
		return new BytesAndObjects(this.heapBytes + toAdd.heapBytes,
								   this.heapObjects + toAdd.heapObjects,
								   this.stackBytes + toAdd.stackBytes,
								   this.stackObjects + toAdd.stackObjects);
	}

	/**
	 * Same result as the other getSum, but takes the four increments directly, so no second
	 * instance is needed.
	 */
	public BytesAndObjects getSum(long heapBytesToAdd, long heapObjectsToAdd, long stackBytesToAdd, long stackObjectsToAdd) {
		return new BytesAndObjects(this.heapBytes + heapBytesToAdd,
								   this.heapObjects + heapObjectsToAdd,
								   this.stackBytes + stackBytesToAdd,
				this.stackObjects + stackObjectsToAdd);
	}

	@Override
    public String toString() {
		return this.heapBytes + " heap bytes, " +
		this.heapObjects + " heap objects, " +
		this.stackBytes + " stack bytes, " +
		this.stackObjects + " stack objects";
	}

}
