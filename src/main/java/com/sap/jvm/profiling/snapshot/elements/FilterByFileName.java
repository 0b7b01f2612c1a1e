/*
 * Holds a list of file names and a FileFilter built from them once, at construction. Equality and
 * hash delegate to that filter. Serialization writes the version, the count, and then each name.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByFileName implements FileFilterElement {

    private static final String TAG = "filter by file names";

    private static final int VERSION = 0;

    private final UTF8String[] names;
    private final FileFilter filter;

    public FilterByFileName() {
        this(new UTF8String[0]);
    }
    public FilterByFileName(UTF8String[] names) {
        this.names = names;
        this.filter = new FileFilter();
        // The filter is built once here; changing the names array later does not rebuild it.
        filter.filterNames(names);
    }
    public FilterByFileName(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.names = new UTF8String[reader.readInt32()];
        for (int i = 0; i < names.length; ++i) {
            // The array is sized from the count read just above. Each name is read with
            // readInternedUTF, matching writeUTF in write.
            this.names[i] = reader.readInternedUTF();
        }
        filter = new FileFilter();
        filter.filterNames(names);
    }

    public UTF8String[] getNames() {
        return names;
    }

    @Override
    public FileFilter getFilter() {
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByFileName) {
            final FilterByFileName other = (FilterByFileName)obj;
            // Equality is decided by the built filters, not by comparing the names arrays
            // directly.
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
        return "a filter by file names: " + Arrays.toString(names);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(names.length);
        // Names are written in array order, which the reader constructor restores.
        for (UTF8String name : names) writer.writeUTF(name);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
