/*
 * A GC filter element whose filter is set only to select promotion failures. It has no parameters,
 * so its serialized form is just the version and both constructors build the same filter. Equality
 * and hash delegate to that filter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

import java.io.IOException;

public final class FilterByGcPromotionFailures implements GcFilterElement {

    private static final String TAG = "filter by occurrence of promotion failures";

    private static final int VERSION = 0;

    private final GcFilter filter;

    public FilterByGcPromotionFailures() {
        // The superclass here is Object, so this call does nothing beyond the default.
        super();
        filter = new GcFilter();
        filter.filterPromotionFailures();
    }
    public FilterByGcPromotionFailures(ResourceReader reader) throws IOException {
        // Only the version is stored, so after reading it the filter is rebuilt exactly as in the
        // no-argument constructor.
        reader.readVersion(VERSION, VERSION);
        filter = new GcFilter();
        filter.filterPromotionFailures();
    }

    @Override
    public GcFilter getFilter() {
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByGcPromotionFailures) {
            final FilterByGcPromotionFailures other = (FilterByGcPromotionFailures)obj;
            return other.filter.equals(filter);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return filter.hashCode();
    }

    @Override
    public String toString() {
        return "a filter by occurrence of promotion failures";
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        // Nothing but the version is written, matching the reader constructor.
        writer.writeVersion(VERSION);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
