package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A resource name element to filter an allocation snapshot by ids.
 */
public class FilterAllocationById implements ResourceNameElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter allocated object by id";

    /**
     * The current version.
     */
    private static final int VERSION = 0;

    /**
     * The ids to filter.
     */
    private final IdHashSet ids;


    /**
     * Creates a new filter without ids.
     */
    public FilterAllocationById() {
        // The cast selects the IdHashSet constructor; a bare null would be ambiguous with the
        // ResourceReader one. ids stays null here, and write calls methods on it.
        this((IdHashSet) null);
    }


    /**
     * Creates a new filter for a snapshot element.
     * 
     * @param ids
     *            The ids.
     */
    public FilterAllocationById(IdHashSet ids) {
        this.ids = ids;
    }


    /**
     * Creates a new filter for a snapshot element.
     * 
     * @param reader
     *            Where to read from.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterAllocationById(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        // The set reads its own content directly after the version, in the order write produces
        // it.
        ids = new IdHashSet(reader);
    }


    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocationById) {
            FilterAllocationById other = (FilterAllocationById) obj;
            return ids == null ? other.ids == null : ids.equals(other.ids);
        } else {
            return false;
        }
    }


    public int hashCode() {
        return ids == null ? 0 : ids.hashCode();
    }


    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        ps.println("a class filter" + " for allocated objects for the allocation trace using the following " + " ids:");
        // Prints the set's own string form, or "null" when no set is held.
        ps.println(ids);
        ps.close();
        return new String(bos.toByteArray());
    }


    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        ids.write(writer);
    }


    /**
     * Returns the ids of the filter.
     * 
     * @return The ids of the filter.
     */
    public IdHashSet getIds() {
        // Returns the set held by this filter itself, not a copy.
        return ids;
    }


    public String getTag() {
        return TAG;
    }

}
