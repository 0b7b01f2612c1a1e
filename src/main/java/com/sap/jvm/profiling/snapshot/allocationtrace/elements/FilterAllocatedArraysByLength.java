/*
 * Holds a set of array lengths and answers whether an allocated array's length is one of them.
 * Both constructors sort the lengths so that include can use a binary search. write emits the
 * version, the count, then each length, which is the order the reader constructor reads them back.
 * Equality and the cached hash both compare the sorted arrays, so two filters given the same
 * lengths in a different order are equal.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * A filter for the length of allocated arrays for the allocation trace
 */
public final class FilterAllocatedArraysByLength implements ResourceNameElement, ArrayLengthFilter {

    private static final String TAG = "filter allocated arrays by length for the allocation trace";

    public String getTag() {
        return TAG;
    }
    private static final int VERSION = 0;
    
    private final int[] lengths;
    private int hashCode;
    
    public FilterAllocatedArraysByLength(int[] lengths) {
        // The caller's array is kept and sorted in place, not copied. It must not be changed
        // afterwards, or the binary search in include may miss lengths.
        this.lengths = lengths;
        Arrays.sort(lengths);
    }

    /** The reader constructor */
    public FilterAllocatedArraysByLength(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        lengths = new int[reader.readInt32()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = reader.readInt32();
        }
        Arrays.sort(lengths);
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedArraysByLength) {
            FilterAllocatedArraysByLength other = (FilterAllocatedArraysByLength) obj;
            return Arrays.equals(lengths, other.lengths);
        }
        return false;
    }
    
    /** The hash code */
    public int hashCode() {
        if (hashCode == 0) {
            hashCode = Arrays.hashCode(lengths);
            // Zero marks the hash as not yet computed, so a real hash of zero is stored as 1 to
            // avoid recomputing it on every call.
            hashCode = (hashCode == 0) ? 1 : hashCode;
        }
        return hashCode;
    }
    
    /** Converts this object to a string */
    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        ps.println("an array length filter  for the allocation trace with the following lengths: ");
        for (int l : lengths) {
            ps.println(l);
        }
        ps.close();
        return new String(bos.toByteArray());
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);

        writer.writeInt32(lengths.length);
        for (int l : lengths) {
            writer.writeInt32(l);
        }
    }
    
    /** Includes all arrays that have one of the lengths */
    public boolean include(int length) {
        // binarySearch returns a negative insertion point when the length is absent. For example,
        // with lengths {4, 16}, include(16) finds index 1 and returns true, while include(8) gets
        // -2 and returns false.
        return Arrays.binarySearch(lengths, length) >= 0;
    }
    
    public int[] getLengths() {
        return lengths;
    }
}
