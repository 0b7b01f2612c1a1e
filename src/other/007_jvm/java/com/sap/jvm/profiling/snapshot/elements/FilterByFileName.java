package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * A filter resource name element for file names.
 */
public final class FilterByFileName implements FileFilterElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter by file names";

    /**
     * The current version.
     */
    private static final int VERSION = 0;

    /**
     * The names to filter.
     */
    private final UTF8String[] names;

    /**
     * The filter.
     */
    private final FileFilter filter;


    /**
     * Creates a new filter based on a value.
     * 
     * @param names
     *            The names.
     */
    public FilterByFileName(UTF8String[] names) {
        // The array is not copied. The filter is built from it once, so changing the array
        // afterwards does not change the filter.
        this.names = names;
        this.filter = new FileFilter();
        this.filter.filterNames(names);
    }


    /**
     * Creates a new filter based on a reader.
     * 
     * @param reader
     *            The reader to use for creating this element.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterByFileName(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.names = new UTF8String[reader.readInt32()];
        for (int i = 0; i < names.length; i++) {
            // Names are read as interned strings, and write stores them with writeUTF, one after
            // another following the count.
            this.names[i] = reader.readInternedUTF();
        }
        this.filter = new FileFilter();
        this.filter.filterNames(names);
    }


    /**
     * Returns the names to filter.
     * 
     * @return Returns the names to filter.
     */
    public UTF8String[] getNames() {
        return names;
    }
    
    @Override
    public FileFilter getFilter() {
        return this.filter;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByFileName) {
            FilterByFileName other = (FilterByFileName) obj;
            // Equality depends on the FileFilter built from the names, not on the names array
            // itself.
            return other.filter.equals(this.filter);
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
        return "a filter by file names: " + Arrays.toString(names);
    }


    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(names.length);
        for (UTF8String name : names) {
            // Each name is written in array order, which is also the order the reader constructor
            // fills the array.
            writer.writeUTF(name);
        }
    }


    public String getTag() {
        return TAG;
    }

}
