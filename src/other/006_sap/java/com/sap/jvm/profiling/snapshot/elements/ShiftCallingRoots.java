/*
 * A calling root-finder element with no settings that creates a CallingRootShifter when applied.
 * It reads and writes nothing, so its serialized form is empty.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootShifter;

import java.io.IOException;

/**
 * A {@link CallingRootFinderElement} that will create a calling root shifter when applied.
 * 
 * @see CallingRootShifter
 */
public class ShiftCallingRoots implements CallingRootFinderElement {

    private static final String TAG = "create calling root shifter";

    public ShiftCallingRoots() {
    }

    /**
     * Reads nothing, matching write, which writes nothing. Adding a field means changing both
     * methods.
     */
    public ShiftCallingRoots(ResourceReader reader) throws IOException {
    }

    public boolean equals(Object other) {
        // Every instance equals every other, and all of them share one fixed hash value.
        return other instanceof ShiftCallingRoots;
    }

    public int hashCode() {
        return 36922421;
    }

    public String toString() {
        return "a calling root shifter";
    }

    public void write(ResourceWriter writer) throws IOException {
    }

    public CallingRootFinder createRootFinder() {
        return new CallingRootShifter();
    }

    public String getTag() {
        return TAG;
    }

}
