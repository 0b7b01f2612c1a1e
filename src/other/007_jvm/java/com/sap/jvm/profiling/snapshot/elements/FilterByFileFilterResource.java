package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.resource.FileFilterResource;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * A file filter resource name element to filter by a file filter inside a
 * resource.
 */
public class FilterByFileFilterResource implements FileFilterElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter by a file filter resource";

    /**
     * The version.
     */
    private static final int VERSION = 0;

    /**
     * The filter resource name.
     */
    private final ResourceName filterResourceName;


    /**
     * Creates a new filter using a filter resource.
     * 
     * @param filterResourceName
     *            The filter resource name. The filter resource name must have a
     *            resource manager, i.e. must not be detached.
     */
    public FilterByFileFilterResource(ResourceName filterResourceName) {
        // Only the name is stored. The filter itself is looked up from the resource manager each
        // time getFilter is called.
        this.filterResourceName = filterResourceName;
    }


    /**
     * Creates a new filter based on a reader.
     * 
     * @param reader
     *            The reader to use for creating this element.
     * @throws IOException
     *             Is thrown in case of trouble.
     */
    public FilterByFileFilterResource(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.filterResourceName = reader.readResourceName();
    }


    public FileFilter getFilter() {
        Object filterResource = null;
        try {
            // Nothing is cached, so every call resolves the resource again and picks up its
            // current content.
            filterResource = filterResourceName.getResourceManager().get(filterResourceName, new ProgressReporter());
        } catch (IOException e) {
            Trace.error("Could not get filter resource", e);
        }
        // If the lookup failed or returned nothing, an empty FileFilter is used instead of
        // throwing.
        if (filterResource == null) {
            return new FileFilter();
        }
        // The resource is expected to be a FileFilterResource; any other type fails with a
        // ClassCastException here.
        return ((FileFilterResource) filterResource).getFilter();
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByFileFilterResource) {
            FilterByFileFilterResource other = (FilterByFileFilterResource) obj;
            // Equality depends only on the resource name, not on the filter content that the
            // resource currently holds.
            return other.filterResourceName.equals(filterResourceName);
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return filterResourceName.hashCode();
    }


    @Override
    public String toString() {
        // The text is fixed because building it from the resource would require a lookup.
        return "a filter by file filter resource";
    }


    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        filterResourceName.write(writer);
    }


    public String getTag() {
        return TAG;
    }

}
