package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.resource.SocketFilterResource;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Filter that references a socket filter resource to read the socket filter from. 
 */
public class FilterBySocketFilterResource implements SocketFilterElement {
    private static final String TAG = "filter by a socket filter resource";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * Only the resource name is stored. The socket filter itself is looked up each time
     * getFilter() is called.
     */
    private final ResourceName filterResourceName;

    /** Create new empty socket filter resource filter. */
    public FilterBySocketFilterResource() {
        this((ResourceName) null);
    }

    /**
     * Creates the filter using the information from the socket filter resource.
     * 
     * @param filterResourceName Name of the resource to read the socket filter from 
     */
    public FilterBySocketFilterResource(ResourceName filterResourceName) {
        this.filterResourceName = filterResourceName;
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the socket filter from
     * @throws IOException in case the element could not be read
     */
    public FilterBySocketFilterResource(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        this.filterResourceName = reader.readResourceName();
    }

    /** 
     * @see SocketFilterElement#getFilter() */
    public SocketFilter getFilter() {
        // The resource is fetched through its manager on every call, with no caching. An
        // IOException is logged and handled like a missing resource.
        SocketFilterResource filterResource = null;
        try {
            filterResource = (SocketFilterResource) this.filterResourceName.getResourceManager().get(
                    this.filterResourceName, new ProgressReporter());
        } catch (IOException e) {
            Trace.error("Could not get filter resource", e);
        }
        // Returning an empty SocketFilter instead of null means a missing or unreadable resource
        // still yields a filter.
        if (filterResource == null) {
            // fall back to an empty socket filter
            return new SocketFilter();
        }
        return filterResource.getFilter();
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterBySocketFilterResource) {
            FilterBySocketFilterResource other = (FilterBySocketFilterResource) obj;
            // Two elements are equal when they name the same resource, even if that resource's
            // filter changes between lookups.
            return other.filterResourceName.equals(this.filterResourceName);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return this.filterResourceName.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "a filter by socket filter resource";
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // Layout: the version, then the resource name, which the reader constructor reads back
        // with readResourceName().
        this.filterResourceName.write(writer);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
