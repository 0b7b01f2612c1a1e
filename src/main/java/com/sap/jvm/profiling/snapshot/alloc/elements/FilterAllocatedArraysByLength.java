/*
 * Selects allocated arrays whose length is one of an explicit set of int values, and can be
 * written to and read back from a resource stream. Every constructor leaves the lengths sorted in
 * ascending order, which lets include use binary search and lets equals compare two sets element
 * by element. The serialized form is the version, a count, then each length as a 32-bit int.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * A filter that interprets a list of int
 * values as a set of array length that should
 * be included into the statistics
 */
public final class FilterAllocatedArraysByLength implements SnapshotDefiningElement, ArrayLengthFilter{
    
    private static final String TAG = "filter allocated arrays by length for the allocation trace";
    private static final int VERSION = 0;
    private final int[] lengths;
    private int hashCode;
    
    public FilterAllocatedArraysByLength(){
        this(new int[0]);
    }
    
    public FilterAllocatedArraysByLength(int[] lengths){
        this.lengths = lengths;
        // Sorts the caller's array in place and keeps that same array, so the caller sees it
        // reordered. Later changes made through that reference bypass the sort.
        Arrays.sort(lengths);
    }
    
    public FilterAllocatedArraysByLength(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        // The count read here sizes the array, so a negative count makes new int[] throw
        // NegativeArraySizeException.
        this.lengths = new int[reader.readInt32()];
        for(int i = 0; i < lengths.length; i++){
            lengths[i] = reader.readInt32();
        }
        // Sorting after reading keeps the ascending order even if the stream stored the lengths
        // unsorted.
        Arrays.sort(lengths);
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof FilterAllocatedArraysByLength){
            FilterAllocatedArraysByLength other = (FilterAllocatedArraysByLength) obj;
            return Arrays.equals(this.lengths, other.lengths);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached, with 0 meaning not yet computed. A computed hash
        // of 0 is stored as 1 so it is not recomputed on every call. Example: an empty array gives
        // Arrays.hashCode 1, which is kept as is.
        if(hashCode == 0){
            hashCode = Arrays.hashCode(lengths);
            hashCode = hashCode == 0 ? 1 : hashCode;
        }
        return hashCode;
    }
    
    @Override
    public String toString() {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(bos);
        ps.println("an array length filter  for the allocation trace with the following lengths: ");
        for(int l : lengths){
            ps.println(l);
        }
        // Closing the stream flushes it into bos, and the bytes then become a String using the
        // platform default charset.
        ps.close();
        return new String(bos.toByteArray());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(lengths.length);
        for(int l : lengths){
            writer.writeInt32(l);
        }
    }

    @Override
    public boolean include(int length) {
        // binarySearch returns an index of 0 or more only when the value is present, and it
        // depends on the sorted order. Example: with lengths {4, 16}, include(16) is true, while
        // include(8) gets a negative insertion point and returns false.
        return Arrays.binarySearch(lengths, length) >= 0;
    }

    public int[] getLengths() {
        // Returns the internal sorted array itself, not a copy.
        return lengths;
    }

    @Override
    public String getTag() {
        return TAG;
    }
    
    
}
