/*
 * Refers to a stored file filter resource by its ResourceName and resolves it on demand. Each
 * getFilter call asks the name's resource manager for the resource, and falls back to an empty
 * FileFilter if the lookup throws or yields null. Identity, hash and the serialized form consist
 * only of the resource name, so two elements naming the same resource are equal even if its
 * contents change.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.resource.FileFilterResource;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class FilterByFileFilterResource implements FileFilterElement {

    private static final String TAG = "filter by a file filter resource";

    private static final int VERSION = 0;

    private final ResourceName filterResourceName;

    /**
     * Leaves the resource name null.
     */
    public FilterByFileFilterResource() {
        this((ResourceName)null);
    }
    public FilterByFileFilterResource(ResourceName filterResourceName) {
        this.filterResourceName = filterResourceName;
    }
    public FilterByFileFilterResource(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.filterResourceName = reader.readResourceName();
    }

    /**
     * Nothing is cached, so every call repeats the lookup. An IOException is traced and swallowed,
     * so callers get an empty FileFilter instead of an exception.
     */
    @Override
    public FileFilter getFilter() {
        Object filterResource = null;
        try {
            filterResource = filterResourceName.getResourceManager().get(filterResourceName, new ProgressReporter());
        } catch (IOException e) {
            Trace.error(e, "Could not get filter resource");
        }
        if (filterResource == null) {
            return new FileFilter();
        }
        // The object stored under the name is treated as a FileFilterResource; any other type
        // would fail this cast.
        return ((FileFilterResource)filterResource).getFilter();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByFileFilterResource) {
            final FilterByFileFilterResource other = (FilterByFileFilterResource)obj;
            // Only the resource names are compared, not the filters they resolve to.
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
        return "a filter by file filter resource";
    }

    /**
     * Writes the version and then the name, in the order the reader constructor reads them back
     * with readResourceName.
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        filterResourceName.write(writer);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
