/*
 * Array-length filter that accepts a length falling inside any range in a list of half-open
 * ranges, with a binary write and read of the same layout. Ranges keep their given order and are
 * checked one by one.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;
import java.util.Arrays;

public final class FilterAllocatedArraysByRange implements SnapshotDefiningElement, ArrayLengthFilter {

	private static final String TAG = "filter allocated arrays by range";
	private static final int VERSION = 0;

	/**
	 * Each pair is an inclusive lower bound and an exclusive upper bound, as include tests them.
	 */
	private final IntPair[] ranges;

	public FilterAllocatedArraysByRange() {
		this(new IntPair[0]);
	}

	public FilterAllocatedArraysByRange(IntPair[] ranges) {
		// Keeps the given array itself, while getRanges hands out a copy.
		this.ranges = ranges;
	}

	/**
	 * Reads a version, a count, then a lower and an upper int for each range, in the order write
	 * uses.
	 */
	public FilterAllocatedArraysByRange(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		this.ranges = new IntPair[reader.readInt32()];
		for (int i = 0; i < ranges.length; i++) {
			this.ranges[i] = new IntPair(reader.readInt32(), reader.readInt32());
		}
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterAllocatedArraysByRange) {
			FilterAllocatedArraysByRange other = (FilterAllocatedArraysByRange) obj;
			// Arrays.equals compares element by element, so the same ranges listed in a different
			// order are unequal.
			return Arrays.equals(this.ranges, other.ranges);
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		return Arrays.hashCode(this.ranges);
	}

	@Override
    public String toString() {
		String result = "Filter by array lengths in the following ranges: ";
		for (int i = 0; i < ranges.length; ++i) {
			if (i > 0) {
				result += ", ";
			}
			// Prints the stored bounds, so the pair (10,20) shows as [10-20] even though 20 itself
			// is excluded.
			result += "[" + ranges[i].getFirst() + "-" + ranges[i].getSecond() + "]";
		}
		return result;
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		writer.writeInt32(ranges.length);
		for (IntPair range : ranges) {
			writer.writeInt32(range.getFirst());
			writer.writeInt32(range.getSecond());
		}
	}

	/**
	 * {@inheritDoc}
	 * Returns true if the given length is in the set of ranges
	 */
	@Override
	public boolean include(int length) {
		// Linear scan that returns on the first hit. With ranges (0,5) and (10,20), lengths 4 and
		// 10 pass, while 5 and 20 do not. No ranges means nothing passes, and a pair whose first
		// value is not below its second matches nothing.
		for (IntPair range : ranges) {
			if (range.getFirst() <= length && range.getSecond() > length) {
				return true;
			}
		}
		return false;
	}

	public IntPair[] getRanges() {
		return this.ranges.clone();
	}

	@Override
    public String getTag() {
		return TAG;
	}

}
