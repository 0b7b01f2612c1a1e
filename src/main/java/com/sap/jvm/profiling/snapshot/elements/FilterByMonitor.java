package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;

import java.io.IOException;

/**
 * Filter on {@link MonitorObject monitors}.
 */
public final class FilterByMonitor implements MonitorFilterElement {
    private static final String TAG = "filter by object monitors";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * All state lives in the MonitorFilter. equals, hashCode, toString and write all delegate to
     * it.
     */
    private final MonitorFilter filter;

    /**
     * Create new empty filter element.
     * <p>
     * Note: The 'empty' instantiation leads to an empty filter,
     * so it is accepted.
     * </p>
     */
    public FilterByMonitor() {
        // An empty monitor array produces an empty filter.
        this(new MonitorObject[0]);
    }

    /**
     * Creates the most concrete filter possible using an array of
     * monitor objects as filter input.
     * @param monitors Objects that represent the monitors to filter on
     */
    public FilterByMonitor(MonitorObject[] monitors) {
        this.filter = new MonitorFilter(monitors);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByMonitor(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        // After the version, MonitorFilter reads its own payload. That payload must mirror
        // filter.write() in write().
        this.filter = new MonitorFilter(reader);
    }

    /** 
     * @see MonitorFilterElement#getFilter() */
    public MonitorFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByMonitor) {
            FilterByMonitor other = (FilterByMonitor) obj;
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
        return "a filter by monitors: " + filter.toString();
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // The version comes first and the filter payload second, which is the order the reader
        // constructor expects.
        filter.write(writer);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
