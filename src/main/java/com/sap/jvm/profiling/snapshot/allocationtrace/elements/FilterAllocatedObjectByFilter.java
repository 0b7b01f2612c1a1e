/*
 * Combines an array of ClassFilters into one request element for allocated objects. It is
 * serialized as the version, the count, then each filter written by the filter itself. The reader
 * constructor reads in the same order and builds each entry with the ClassFilter reader
 * constructor. Equality and hashing compare the filters element by element, so order matters: the
 * same filters in another order are not equal.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Filters the class of an allocated object
 */
public class FilterAllocatedObjectByFilter implements ResourceNameElement {

    private static final String TAG = "filter allocated object by filter for the allocation trace";

    public String getTag() {
        return TAG;
    }
    private static final int VERSION = 0;
    private final ClassFilter[] filters;
    
    public FilterAllocatedObjectByFilter(ClassFilter[] filters) {
        // The array is kept as given, and getFilters returns that same array, so later changes to
        // it affect equality, the hash and what is written.
        this.filters = filters;
    }

    /** The reader constructor */
    public FilterAllocatedObjectByFilter(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        final int nrOfEntries = reader.readInt32();
        final ClassFilter readFilters[] = new ClassFilter[nrOfEntries];
        for (int i = 0; i < nrOfEntries; i++) {
            // Each ClassFilter consumes its own serialized form from the reader, so the loop must
            // run exactly count times to leave the reader at the end of this element.
            readFilters[i] = new ClassFilter(reader);
        }
        this.filters = readFilters;
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedObjectByFilter) {
            FilterAllocatedObjectByFilter other = (FilterAllocatedObjectByFilter) obj;
            return Arrays.equals(filters, other.filters);
        }
        return false;
    }
    
    /** The hash code */
    public int hashCode() {
        return Arrays.hashCode(filters);
    }
    /** Converts this object to a string */
    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        // The header states the filter count, followed by one line for each filter's toString.
        ps.println("a class filter for allocated objects for the allocation trace using the following " + filters.length + 
                   " filters:");
        for (int i = 0; i < filters.length; i++) {
            ps.println(filters[i].toString());
        }
        ps.close();
        return new String(bos.toByteArray());
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(filters.length);
        for (int i = 0; i < filters.length; i++) {
            filters[i].write(writer);
        }
    }
    
    public ClassFilter[] getFilters() {
        return filters;
    }
}
