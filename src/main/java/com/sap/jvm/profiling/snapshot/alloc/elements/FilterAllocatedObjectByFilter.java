package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Defines a filter for an allocation event trace: allocated objects are
 * filtered using a given array of {@link ClassFilter}s.
 */
public class FilterAllocatedObjectByFilter implements ResourceNameElement {

    private static final String TAG = "filter allocated object by filter for the allocation trace";
    private static final int VERSION = 0;

    /**
     * Order matters: equals, hashCode and the written layout all follow array order.
     */
    private final ClassFilter[] filters;

    /**
     * Creates a new {@link FilterAllocatedObjectByFilter}.
     */
    public FilterAllocatedObjectByFilter() {
        this(new ClassFilter[0]);
    }

    /**
     * Creates a new {@link FilterAllocatedObjectByFilter}.
     * 
     * @param filters
     *            an array of filters
     */
    public FilterAllocatedObjectByFilter(ClassFilter[] filters) {
        this.filters = filters;
    }

    /**
     * Creates a new {@link FilterAllocatedObjectByFilter} and initializes it
     * with data from a resource reader.
     * 
     * @param reader
     *            the reader to read from
     * 
     * @throws IOException
     *             if reading of the data fails
     */
    public FilterAllocatedObjectByFilter(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        // The entry count comes first. A negative count throws NegativeArraySizeException.
        int nrOfEntries = reader.readInt32();
        ClassFilter[] readFilters = new ClassFilter[nrOfEntries];
        for (int i = 0; i < nrOfEntries; ++i) {
            // Each filter reads its own data in sequence, so entries must be read in the order
            // write() emitted them.
            readFilters[i] = new ClassFilter(reader);
        }
        this.filters = readFilters;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedObjectByFilter) {
            FilterAllocatedObjectByFilter other = (FilterAllocatedObjectByFilter) obj;
            return Arrays.equals(this.filters, other.filters);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(filters);
    }

    @Override
    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        ps.println("a class filter for allocated objects for the allocation trace using "
                + "the following " + this.filters.length + " filters:");
        for (int i = 0; i < filters.length; i++) {
            ps.println(this.filters[i].toString());
        }
        ps.close();
        return new String(bos.toByteArray());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        // The layout is version, count, and then each filter's own data, in array order.
        writer.writeVersion(VERSION);
        writer.writeInt32(this.filters.length);
        for (int i = 0; i < filters.length; i++) {
            this.filters[i].write(writer);
        }
    }

    /**
     * Returns the internal array, not a copy.
     */
    public ClassFilter[] getFilters() {
        return this.filters;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
