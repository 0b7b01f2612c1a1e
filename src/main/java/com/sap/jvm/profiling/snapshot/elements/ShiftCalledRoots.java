/*
 * Stateless element that makes a CalledRootShifter. It stores nothing at all: the reader
 * constructor reads no bytes and write writes none, unlike the elements here that write a version.
 * Both sides must stay empty together.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootShifter;

import java.io.IOException;

public class ShiftCalledRoots implements CalledRootFinderElement {
    private static final String TAG = "create called root shifter"; //$NON-NLS-1$

    public ShiftCalledRoots() {
        // do nothing
    }

    /**
     * Consumes nothing from the reader, matching write.
     */
    public ShiftCalledRoots(ResourceReader reader) throws IOException {
        // do nothing
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShiftCalledRoots;
    }

    @Override
    public int hashCode() {
        // Fixed hash, the same for every instance, since equals treats all instances as equal.
        return 36922422;
    }

    @Override
    public String toString() {
        return "a called root shifter"; //$NON-NLS-1$
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        // do nothing
    }

    @Override
    public CalledRootFinder createRootFinder() {
        return new CalledRootShifter();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
