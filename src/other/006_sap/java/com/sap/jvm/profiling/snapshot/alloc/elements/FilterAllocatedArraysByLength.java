/*
 * Array-length filter that accepts only lengths in an explicit set, and can write itself out and
 * read the same layout back. Each constructor sorts the lengths so that include can use a binary
 * search. Equality, hash and toString all work on the sorted array.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class FilterAllocatedArraysByLength implements SnapshotDefiningElement, ArrayLengthFilter {

	private static final String TAG = "filter allocated arrays by length for the allocation trace";
	private static final int VERSION = 0;

	private final int[] lengths;
	/**
	 * Lazily computed hash where 0 means not yet computed, which is why a real hash of 0 is stored
	 * as 1.
	 */
	private int hashCode;

	public FilterAllocatedArraysByLength() {
		this(new int[0]);
	}

	/**
	 * Sorts the passed array in place, so the caller's array is reordered and stays shared with
	 * this object.
	 */
	public FilterAllocatedArraysByLength(int[] lengths) {
		this.lengths = lengths;
		Arrays.sort(lengths);
	}

	/**
	 * Reads a version, then a count followed by that many 32-bit lengths, matching the layout
	 * write produces.
	 */
	public FilterAllocatedArraysByLength(ResourceReader reader) throws IOException {
		reader.readVersion(0, 0);
		this.lengths = new int[reader.readInt32()];
		for (int i = 0; i < lengths.length; i++) {
			this.lengths[i] = reader.readInt32();
		}
		// Sorting after reading keeps include correct even if the stored lengths are out of order.
		Arrays.sort(lengths);
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterAllocatedArraysByLength) {
			FilterAllocatedArraysByLength other = (FilterAllocatedArraysByLength) obj;
			// Both arrays are sorted, so the same lengths given in any order compare equal.
			// Duplicates still count, so {3,3} differs from {3}.
			return Arrays.equals(lengths, other.lengths);
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		if (this.hashCode == 0) {
			this.hashCode = Arrays.hashCode(lengths);
			this.hashCode = this.hashCode == 0 ? 1 : this.hashCode;
		}
		return this.hashCode;
	}

	@Override
    public String toString() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		ps.println("an array length filter  for the allocation trace with the following lengths: " );
		for (int l : lengths) {
			ps.println(l);
		}
		ps.close();
		return new String(bos.toByteArray());
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(lengths.length);
		for (int l : lengths) {
			writer.writeInt32(l);
		}
	}

	/**
	 * {@inheritDoc}
	 * Returns true if the given length is in the set of lengths
	 */
	@Override
	public boolean include(int length) {
		// Relies on the sorted array, and binarySearch returns a negative value when the length is
		// absent. For lengths {4,8,16}, include(8) is true and include(5) is false. An empty set
		// rejects every length.
		return Arrays.binarySearch(lengths, length) >= 0;
	}

	public int[] getLengths() {
		return this.lengths;
	}

	@Override
    public String getTag() {
		return TAG;
	}

}
