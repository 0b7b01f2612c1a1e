package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 *
 * Defines a filter for an allocation event trace: only allocations with specific
 * IDs are included.
 *
 */
public class FilterAllocationById implements SnapshotDefiningElement {

    private static final String TAG = "filter allocated object by id";
    private static final int VERSION = 0;

    /**
     * Null when built with the no-arg constructor.
     */
    private final IdHashSet ids;

    /**
     * Creates a new {@link FilterAllocationById}.
     */
    public FilterAllocationById() {
        this((IdHashSet) null);
    }

    /**
     * Creates a new {@link FilterAllocationById}.
     *
     * @param ids
     *            a {@link IdHashSet} of IDs
     */
    public FilterAllocationById(IdHashSet ids) {
        this.ids = ids;
    }

    /**
     * Creates a new {@link FilterAllocationById} and initializes it with
     * data from a resource reader.
     *
     * @param reader
     *            the reader to read from
     *
     * @throws IOException
     *             if reading of the data fails
     */
    public FilterAllocationById(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.ids = new IdHashSet(reader);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocationById) {
            FilterAllocationById other = (FilterAllocationById) obj;
            // Delegates to IdHashSet equality on this element's ids.
            return this.ids == null ? other.ids == null : this.ids.equals(other.ids);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.ids == null ? 0 : this.ids.hashCode();
    }

    @Override
    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        ps.println("a class filter for allocated objects for the allocation trace using "
                + "the following  ids:");
        // println prints "null" when ids is null.
        ps.println(this.ids);
        ps.close();

        return new String(bos.toByteArray());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        // The layout is the version followed by the id set's own data, which the reader
        // constructor reads back in the same order.
        writer.writeVersion(VERSION);
        this.ids.write(writer);
    }

    /**
     * Returns the IDs to filter for
     *
     * @return the IDs to filter for
     */
    public IdHashSet getIds() {
        return this.ids;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
