/*
 * Requests the called filter statistic of the allocation trace, parameterised by method filters
 * held in ElementWithMethodFilters. That superclass owns the filters and their encoding: both
 * constructors hand off to it and write delegates to writeFilters. This class adds its own tag,
 * identity and description.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Element for creating the called filter statistic.
 */
public final class CreateCalledFilterStatistic extends ElementWithMethodFilters implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called filter statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     * 
     * @param filters
     *            The filter to be used
     */
    public CreateCalledFilterStatistic(final MethodFilter[] filters) {
        super(filters);
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledFilterStatistic(final ResourceReader reader) throws IOException {
        super(reader);
    }
    
    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = false;
        if (obj instanceof CreateCalledFilterStatistic) {
            // The instanceof guard keeps a sibling filter element, such as CreateCalledFilterTree,
            // from comparing equal even when its filters match; only then does the superclass
            // compare the filters.
            isEqual = super.equals(obj);
        }
        return isEqual;
    }
    
    @Override
    public int hashCode() {
        // XORs a class-specific constant into the filter hash, so instances that equals accepts
        // still share a hash.
        return 0x23346296 ^ super.hashCode();
    }
    
    @Override
    public String toString() {
        return "the called filter statistic  for the allocation trace containing the following "
            + getFilters().length + " filters:" + getFiltersAsString(true);
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        writeFilters(writer);
    }

}
