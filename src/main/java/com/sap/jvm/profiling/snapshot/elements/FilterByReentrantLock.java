package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ReentrantLockFilter;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;

import java.io.IOException;

/**
 * Filter on {@link ReentrantLockObject reentrant locks}.
 */
public final class FilterByReentrantLock implements ReentrantLockFilterElement {
    private static final String TAG = "filter by reentrant locks";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * All state lives in the ReentrantLockFilter. equals, hashCode, toString and write all
     * delegate to it.
     */
    private final ReentrantLockFilter filter;

    /** 
     * Create new empty filter element. 
     * <p>Note: The 'empty' instantiation leads to an empty filter,
     * so it is accepted.</p>
     */
    public FilterByReentrantLock() {
        // An empty lock array produces an empty filter.
        this(new ReentrantLockObject[0]);
    }

    /**
     * Creates the most concrete filter possible using an array of 
     * reentrant lock objects as filter input.
     * @param locks Objects that represent the reentrant locks to filter on
     */
    public FilterByReentrantLock(ReentrantLockObject[] locks) {
        this.filter = new ReentrantLockFilter(locks);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByReentrantLock(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        // After the version, ReentrantLockFilter reads its own payload. That payload must mirror
        // filter.write() in write().
        this.filter = new ReentrantLockFilter(reader);
    }

    /**
     * @see ReentrantLockFilterElement#getFilter()
     */
    public ReentrantLockFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByReentrantLock) {
            FilterByReentrantLock other = (FilterByReentrantLock) obj;
            return other.filter.equals(this.filter);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return this.filter.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "a filter by reentrant locks: " + filter.toString();
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // The version comes first and the filter payload second, which is the order the reader
        // constructor expects.
        filter.write(writer);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
