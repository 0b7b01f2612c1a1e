package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilterElement;

import java.io.IOException;

/**
 * Filter that combines several method filters.
 */
public final class FilterMethodsByFilter extends ElementWithMethodFilters implements MethodFilterElement {
    private static final String TAG = "filter methods by filter";

    /**
     * Create new empty filter element.
     */
    public FilterMethodsByFilter() {
        this(new MethodFilter[0]);
    }

    /**
     * Creates the filter using the filter information.
     * 
     * @param filters Filters to be applied
     */
    public FilterMethodsByFilter(MethodFilter filters[]) {
        super(filters);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter information from
     * @throws IOException in case the element could not be read
     */
    public FilterMethodsByFilter(ResourceReader reader) throws IOException {
        super(reader);
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterMethodsByFilter) {
            // The type check here limits equality to this class. Comparison of the filters is left
            // to ElementWithMethodFilters.
            return super.equals(obj);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        // Mixes a class-specific constant into the inherited hash. This keeps the hash consistent
        // with equals(), which also depends on the superclass.
        return 0x23346270 ^ super.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "a method filter using the following " + getFilters().length + " filters:" + this.getFiltersAsString(true);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        // No version is written here. The layout is defined entirely by writeFilters() and read
        // back through super(reader).
        this.writeFilters(writer);
    }

    /**
     * @see MethodFilterElement#getMethodFilter()
     */
    public MethodFilter getMethodFilter() {
        // Builds a new combined MethodFilter named "<artificial>" from the stored filters on every
        // call. Callers receive a fresh object each time.
        return MethodFilter.createWide("<artificial>", getFilters(), false);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
