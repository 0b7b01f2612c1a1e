/*
 * Wraps a chosen set of classes as a ClassFilter over allocated objects. Either constructor builds
 * the filter from the classes, using the given session or the reader's session. Only the classes
 * are written, so the reader constructor rebuilds the filter rather than reading it. Equality and
 * hashing go through the built filter, not the class array.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.util.ArrayReadStoreUtlis;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;

/**
 * Filters the class of an allocated object.
 */
public final class FilterAllocatedObjectByClass implements ResourceNameElement {

    private static final String TAG = "filter allocated object by class for the allocation trace";

    public String getTag() {
        return TAG;
    }
    private static final int VERSION = 0;
    private final ClassObject[] classes;
    private final ClassFilter filter;
    
    public FilterAllocatedObjectByClass(ProfilingSession session, ClassObject[] classes) {
        this.classes = classes;
        filter = ClassFilter.createForClasses(session, "<selected classes>", classes);
    }

    /** The reader constructor */
    public FilterAllocatedObjectByClass(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        classes = ArrayReadStoreUtlis.readClasses(reader);
        // The filter is rebuilt with the same label as in the direct constructor, so a read
        // instance is built the same way as one created directly.
        filter = ClassFilter.createForClasses(reader.getSession(), "<selected classes>", classes);
    }
    
    /** The filter */
    public ClassFilter getFilter() {
        return filter;
    }
    
    public ClassObject[] getClasses() {
        return classes;
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedObjectByClass) {
            FilterAllocatedObjectByClass other = (FilterAllocatedObjectByClass) obj;
            return filter.equals(other.filter);
        }
        return false;
    }
    
    /** The hash code */
    public int hashCode() {
        // Mixes a fixed constant into the filter's hash. Equal instances have equal filters, so
        // their hashes still agree.
        return 0x2876837 ^ filter.hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "a class filter for allocated objects for the allocation trace: " + filter.asString();
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // The version is written first, to match the readVersion call that the reader constructor
        // makes before it reads the classes.
        ArrayReadStoreUtlis.writeClasses(writer, classes);
    }

}
