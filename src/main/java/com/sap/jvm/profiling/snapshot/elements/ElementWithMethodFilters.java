/*
 * Holds a flat array of MethodFilter for subclasses, with a versioned binary form: a version, a
 * count, then each filter written by itself. Equality and hash are order-sensitive over the whole
 * array, through Arrays.equals and Arrays.hashCode.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public abstract class ElementWithMethodFilters {

    private static final int VERSION = 0;

    private final MethodFilter[] filters;

    protected ElementWithMethodFilters(MethodFilter[] filters) {
        this.filters = filters;
    }

    /**
     * Mirrors writeFilters. After the version comes the count, and each MethodFilter is rebuilt by
     * its own reader constructor.
     */
    protected ElementWithMethodFilters(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        final int nrOfFilters = reader.readInt32();
        filters = new MethodFilter[nrOfFilters];
        for (int i = 0; i < nrOfFilters; ++i) {
            filters[i] = new MethodFilter(reader);
        }
    }

    public MethodFilter[] getFilters() {
        return filters;
    }

    @Override
    public int hashCode() {
        // Order matters here, as it does in equals. The same filters in a different order give an
        // unequal object and usually a different hash.
        return Arrays.hashCode(filters);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ElementWithMethodFilters) {
            final ElementWithMethodFilters other = (ElementWithMethodFilters)obj;
            return Arrays.equals(filters, other.filters);
        } else {
            return false;
        }
    }

    /**
     * Uses each filter's asString rather than toString, one filter per line. A leading empty line
     * is added when startWithNewLine is true.
     */
    protected String getFiltersAsString(boolean startWithNewLine) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        if (startWithNewLine) {
            ps.println();
        }
        for (int i = 0; i < filters.length; ++i) {
            ps.println(filters[i].asString());
        }
        ps.close();
        return new String(bos.toByteArray());
    }

    /**
     * The count precedes the filters so that the reader constructor knows how many MethodFilter
     * objects to rebuild.
     */
    protected void writeFilters(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(filters.length);
        for (MethodFilter filter : filters) {
            filter.write(writer);
        }
    }

}
