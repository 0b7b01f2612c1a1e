/*
 * A called root-finder element with no settings that creates a CalledRootShifter when applied. It
 * reads and writes nothing, so its serialized form is empty.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootShifter;

import java.io.IOException;

/**
 * A {@link CalledRootFinderElement} that will create a called root shifter when applied.
 * 
 * @see CalledRootShifter
 */
public class ShiftCalledRoots implements CalledRootFinderElement {

    private static final String TAG = "create called root shifter";

    public ShiftCalledRoots() {
    }

    /**
     * Reads nothing, matching write, which writes nothing. Adding a field means changing both
     * methods.
     */
    public ShiftCalledRoots(ResourceReader reader) throws IOException {
    }

    public boolean equals(Object other) {
        // Every instance equals every other, and all of them share one fixed hash value.
        return other instanceof ShiftCalledRoots;
    }

    public int hashCode() {
        return 36922422;
    }

    public String toString() {
        return "a called root shifter";
    }

    public void write(ResourceWriter writer) throws IOException {
    }

    public CalledRootFinder createRootFinder() {
        return new CalledRootShifter();
    }

    public String getTag() {
        return TAG;
    }

}
