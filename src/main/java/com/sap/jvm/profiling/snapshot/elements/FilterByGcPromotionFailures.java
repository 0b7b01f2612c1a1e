package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

import java.io.IOException;

/**
 * Filter on the occurrence of promotion failures during GC.
 */
public final class FilterByGcPromotionFailures implements GcFilterElement {
    /**
     * Tag string that identifies this element kind. It takes no arguments, so every instance
     * reports the same tag.
     */
    private static final String TAG = "filter by occurrence of promotion failures";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * Both constructors set up this filter the same way, so it holds no per-instance choice that
     * needs to be stored.
     */
    private final GcFilter filter;

    /** Create new filter element. */
    public FilterByGcPromotionFailures() {
        this.filter = new GcFilter();
        this.filter.filterPromotionFailures();
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByGcPromotionFailures(ResourceReader reader) throws IOException {
        // Only the version is in the stream. The filter is rebuilt here rather than read, which
        // mirrors write().
        reader.readVersion(0, VERSION);
        this.filter = new GcFilter();
        this.filter.filterPromotionFailures();
    }

    /**
     * @see GcFilterElement#getFilter()
     */
    public GcFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByGcPromotionFailures) {
            FilterByGcPromotionFailures other = (FilterByGcPromotionFailures) obj;
            return other.filter.equals(this.filter);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return this.filter.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "a filter by occurrence of promotion failures";
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        // Nothing follows the version, so the reader constructor must not consume any more data.
        writer.writeVersion(VERSION);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
