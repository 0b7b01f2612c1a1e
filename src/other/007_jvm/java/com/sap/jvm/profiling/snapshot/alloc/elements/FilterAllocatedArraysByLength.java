package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * A filter resource element for an allocation snapshot filtering by array lengths.
 */
public final class FilterAllocatedArraysByLength implements ResourceNameElement, ArrayLengthFilter{

    /**
     * The tag of this element.
     */
    private static final String TAG="filter allocated arrays by length for the allocation trace";

    /**
     * The current version.
     */
    private static final int VERSION=0;

    /**
     * The lengths to filter.
     */
    private final int[] lengths;

    /**
     * The hash code.
     */
    private int hashCode;


    /**
     * Creates an empty filter.
     */
    public FilterAllocatedArraysByLength() {
        // An empty array makes include return false for every length.
        this(new int[0]);
    }


    /**
     * Creates a new filter based on a value.
     * 
     * @param lengths
     *            The lengths. The order is irrelevant. The array is not copied. The array will be
     *            sorted.
     */
    public FilterAllocatedArraysByLength(int[] lengths) {
        this.lengths = lengths;
        // The caller's array is sorted in place because it is not copied. include depends on
        // sorted order for its binary search, and sorting also lets equals ignore the order the
        // lengths were given in.
        Arrays.sort(lengths);
    }


    /**
     * Creates a new filter based on a reader.
     * 
     * @param reader
     *            The reader to use for creating this element.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterAllocatedArraysByLength(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION,VERSION);
        lengths=new int[reader.readInt32()];
        for(int i=0;i<lengths.length;i++) {
            lengths[i]=reader.readInt32();
        }
        // The stream may hold the lengths in any order, so they are sorted here just as in the
        // array constructor.
        Arrays.sort(lengths);
    }


    public boolean equals(Object obj) {
        if(obj instanceof FilterAllocatedArraysByLength) {
            FilterAllocatedArraysByLength other=(FilterAllocatedArraysByLength)obj;
            return Arrays.equals(lengths,other.lengths);
        } else {
            return false;
        }
    }


    public int hashCode() {
        // Zero means the hash has not been computed yet. A real hash of zero is turned into one
        // below, so it is not recomputed on every call.
        if(hashCode==0) {
            hashCode=Arrays.hashCode(lengths);
            hashCode=hashCode==0?1:hashCode;
        }
        return hashCode;
    }


    public String toString() {
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        PrintStream ps=new PrintStream(bos);
        ps.println("an array length filter " + " for the allocation trace with the following lengths: ");
        for(int l:lengths) {
            ps.println(l);
        }
        ps.close();
        return new String(bos.toByteArray());
    }


    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(lengths.length);
        for(int l:lengths) {
            writer.writeInt32(l);
        }
    }


    public boolean include(int length) {
        // This only works while lengths stays sorted, so changing the array returned by getLengths
        // breaks it. Example: for lengths {4, 16}, include(16) is true and include(8) is false.
        // Duplicate lengths still give a non-negative index.
        return Arrays.binarySearch(lengths,length)>=0;
    }


    /**
     * Returns the lengths to filter.
     * Do not change the array!
     * 
     * @return The lengths to filter.
     */
    public int[] getLengths() {
        return lengths;
    }


    public String getTag() {
        return TAG;
    }

}
