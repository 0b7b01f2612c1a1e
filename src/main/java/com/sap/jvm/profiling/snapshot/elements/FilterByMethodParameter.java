package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

import java.io.IOException;

/**
 * Filter by a specific method parameter
 */
public final class FilterByMethodParameter implements MethodParameterFilterElement {
    private static final String TAG = "filter by method parameter";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * The no-argument constructor uses the empty string as the name.
     */
    private final String specName;

    /**
     * The 'empty' instantiation leads to an empty filter, so it is accepted.
     */
    public FilterByMethodParameter() {
        this("");
    }

    /**
     * Creates the most concrete filter possible using the spec name
     * 
     * @param specName Name of the method parameter specification
     */
    public FilterByMethodParameter(String specName) {
        this.specName = specName;
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByMethodParameter(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        // Layout: the version followed by a single string, in the same order as write().
        this.specName = reader.readString();
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByMethodParameter) {
            FilterByMethodParameter other = (FilterByMethodParameter) obj;
            // Equality and hash depend only on the name, so elements with the same name are
            // interchangeable as map keys.
            return other.specName.equals(this.specName);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return 0x00027672 ^ specName.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "Filter by the method parameter " + specName;
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeString(specName);
    }

    /**
     * Returns the method parameter name
     * 
     * @return the method parameter name
     */
    public final String getMethodParameterName() {
        return specName;
    }

    /**
     * @see MethodParameterFilterElement#addToFilter(MethodParameterFilter)
     */
    public void addToFilter(MethodParameterFilter filter) {
        // Adds this name to a filter owned by the caller. The element itself keeps only the name.
        filter.filterBySpecName(specName);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
