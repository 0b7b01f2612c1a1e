/*
 * Holds the list of RunningType values that filters the performance hotspot trace, and round-trips
 * that list through the resource format. write and the reader constructor share one layout: a
 * version marker, a 32-bit count, then each type in its own versioned encoding. The two must
 * change together.
 */
package com.sap.jvm.profiling.snapshot.tbs.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.IOException;
import java.util.Arrays;

public class FilterByRunningType implements SnapshotDefiningElement {
    private static final String TAG = "filter by running type for the performance hotspot trace";
    private static final int VERSION = 0;
    private final RunningType[] types;

    /**
     * An empty filter has zero types.
     */
    public FilterByRunningType() {
        this(new RunningType[0]);
    }

    /**
     * Stores the caller's array as it is, so later changes to that array show through in this
     * filter.
     */
    public FilterByRunningType(RunningType[] types) {
        this.types = types;
    }

    public FilterByRunningType(ResourceReader rr) throws IOException {
        rr.readVersion(VERSION);
        // The count comes from the stream, and a negative count makes this allocation throw.
        types = new RunningType[rr.readInt32()];
        for (int i = 0; i < types.length; i++) {
            types[i] = RunningType.read(rr);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FilterByRunningType) {
            FilterByRunningType ft = (FilterByRunningType) o;
            return Arrays.equals(types, ft.types);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // toString is built from types, so equal filters still get equal hashes.
        return toString().hashCode() ^ Arrays.hashCode(types);
    }

    @Override
    public String toString() {
        return "filter by running type " + Arrays.toString(types) + " for the performance hotspot trace";
    }

    public RunningType[] getRunningTypes() {
        // Returns a copy, so callers cannot change the filter's types.
        return types.clone();
    }

    public void write(ResourceWriter rw) throws IOException {
        rw.writeVersion(VERSION);
        rw.writeInt32(types.length);
        for (RunningType type : types) {
            type.write(rw);
        }
    }

    public String getTag() {
        return TAG;
    }
}
