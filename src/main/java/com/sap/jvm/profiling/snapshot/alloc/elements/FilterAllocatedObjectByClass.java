package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.util.ArrayReadStoreUtlis;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;

/**
 * Defines a filter for an allocation event trace: only objects of one of the
 * given classes are included.
 */
public final class FilterAllocatedObjectByClass implements ResourceNameElement {

    private static final String TAG = "filter allocated object by class for the allocation trace";

    private static final int VERSION = 0;

    private final ClassFilter filter;

    /**
     * This array is the only data that is persisted. The filter is rebuilt from it.
     */
    private final ClassObject[] classes;

    /**
     * Creates a new {@link FilterAllocatedObjectByClass}.
     */
    public FilterAllocatedObjectByClass() {
        this(null, new ClassObject[0]);
    }

    /**
     * Creates a new {@link FilterAllocatedObjectByClass}.
     * 
     * @param session
     *            the current session
     * @param ids
     *            an array of classes to be matched
     */
    public FilterAllocatedObjectByClass(ProfilingSession session, ClassObject[] ids) {
        // Stores the caller's array without copying it.
        this.classes = ids;
        this.filter = ClassFilter.createForClasses(session, "<selected classes>", ids);
    }

    /**
     * Creates a new {@link FilterAllocatedObjectByClass} and initializes it
     * with data from a {@link ResourceReader}.
     * 
     * @param reader
     *            the reader to read from
     * @throws IOException
     *             for reading problems
     */
    public FilterAllocatedObjectByClass(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.classes = ArrayReadStoreUtlis.readClasses(reader);
        // Rebuilds the filter with the reader's session and the same label the other constructor
        // uses, so a written and re-read element yields an equivalent filter.
        this.filter = ClassFilter.createForClasses(reader.getSession(), "<selected classes>", this.classes);
    }

    /**
     * Returns the filter described by this element.
     * 
     * @return a filter
     */
    public ClassFilter getFilter() {
        return this.filter;
    }

    /**
     * Returns all classes included in this filter.
     * 
     * @return an array of classes
     */
    public ClassObject[] getClasses() {
        return this.classes;
    }

    /**
     * Compares only the derived filter, not the classes array.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedObjectByClass) {
            FilterAllocatedObjectByClass other = (FilterAllocatedObjectByClass) obj;
            return this.filter.equals(other.filter);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes a fixed constant into the filter's hash. Like equals, it depends only on the
        // filter.
        return 0x2876837 ^ this.filter.hashCode();
    }

    @Override
    public String toString() {
        return "a class filter for allocated objects for the allocation trace: " + this.filter.asString();
    }

    /**
     * Only the version and the classes are written. The filter is not serialized.
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        ArrayReadStoreUtlis.writeClasses(writer, this.classes);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
