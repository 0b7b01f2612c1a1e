package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.AllocationAreaFilter;

import java.io.IOException;

/**
 * Defines a filter for an allocation event trace: allocations can be filtered
 * by the area where the object was allocated (Java heap or Java stack).
 */
public class FilterAllocatedObjectByArea implements ResourceNameElement {

    private static final String TAG = "filter allocated object by allocation area for the allocation trace";
    private static final int VERSION = 0;

    /**
     * Never null. The constructors check it or build it from the reader, so equals, hashCode,
     * toString and write can dereference it directly.
     */
    private final AllocationAreaFilter filter;

    /**
     * Creates a new {@link FilterAllocatedObjectByArea}. The filter will
     * filter for heap and stack allocations.
     */
    public FilterAllocatedObjectByArea() {
        this(new AllocationAreaFilter(true, true));
    }

    /**
     * Creates a new {@link FilterAllocatedObjectByArea}.
     * 
     * @param filter
     *            the filter to use
     */
    public FilterAllocatedObjectByArea(AllocationAreaFilter filter) {
        if (filter == null) {
            throw new NullPointerException("filter not specified");
        }
        this.filter = filter;
    }

    /**
     * Creates a new {@link FilterAllocatedObjectByArea} and initializes it with
     * data from a resource reader.
     * 
     * @param reader
     *            the reader to read from
     * 
     * @throws IOException
     *             if reading fails.
     */
    public FilterAllocatedObjectByArea(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.filter = new AllocationAreaFilter(reader);
    }

    /**
     * Equality and hashing depend only on the wrapped filter.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedObjectByArea) {
            FilterAllocatedObjectByArea other = (FilterAllocatedObjectByArea) obj;
            return this.filter.equals(other.filter);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.filter.hashCode();
    }

    @Override
    public String toString() {
        return this.filter.toString();
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        this.filter.write(writer);
    }

    public AllocationAreaFilter getFilter() {
        return filter;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Returns whether the given resource name contains an area filter which
     * matches heap allocations.
     * 
     * @param name
     *            the name to check
     * @return <code>true</code> if so
     */
    public static boolean isFilteredByHeapAllocations(ResourceName name) {
        FilterAllocatedObjectByArea filter = getElement(name);
        return filter != null && filter.getFilter().matchesHeapAllocations();
    }

    /**
     * Returns whether the given resource name contains an area filter which
     * matches stack allocations.
     * 
     * @param name
     *            the name to check
     * @return <code>true</code> if so
     */
    public static boolean isFilteredByStackAllocations(ResourceName name) {
        FilterAllocatedObjectByArea filter = getElement(name);
        return filter != null && filter.getFilter().matchesStackAllocations();
    }

    /**
     * Returns null if the name holds no element of this class. The cast relies on indexOf
     * reporting the position of an element of exactly this class.
     */
    private static FilterAllocatedObjectByArea getElement(ResourceName name) {
        int index = name.indexOf(FilterAllocatedObjectByArea.class);
        if (index < 0) {
            return null;
        }
        return (FilterAllocatedObjectByArea) name.getElements()[index];
    }
}
