/*
 * Stateless element that yields a CallingRootShifter and has no serialized form. The reader
 * constructor consumes nothing and write emits nothing, so both must change together.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootShifter;

import java.io.IOException;

public class ShiftCallingRoots implements CallingRootFinderElement {
    private static final String TAG = "create calling root shifter"; //$NON-NLS-1$

    public ShiftCallingRoots() {
        // do nothing
    }

    public ShiftCallingRoots(ResourceReader reader) throws IOException {
        // do nothing
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, since there is no state to compare.
        return o instanceof ShiftCallingRoots;
    }

    @Override
    public int hashCode() {
        // Constant hash, consistent with every instance being equal, and different from the value
        // in ShiftCalledRoots.
        return 36922421;
    }

    @Override
    public String toString() {
        return "a calling root shifter"; //$NON-NLS-1$
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        // do nothing
    }

    @Override
    public CallingRootFinder createRootFinder() {
        return new CallingRootShifter();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
