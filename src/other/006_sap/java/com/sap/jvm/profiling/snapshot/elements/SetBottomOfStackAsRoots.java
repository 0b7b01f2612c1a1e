/*
 * A root-finder element with no settings that creates a BottomOfStackRootFinder when applied. Its
 * serialized form is only a version marker.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.BottomOfStackRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

/**
 * A {@link CalledRootFinderElement} that uses the bottom of the stack as roots.
 * 
 */
public class SetBottomOfStackAsRoots implements CalledRootFinderElement {

    private static final String TAG = "set bottom of stack as roots";

    private static final int VERSION = 0;

    public SetBottomOfStackAsRoots() {

    }

    public SetBottomOfStackAsRoots(ResourceReader reader) throws IOException {
        // Consumes the version marker that write emits, passing VERSION as both arguments; the two
        // methods must stay in step.
        reader.readVersion(VERSION, VERSION);
    }

    public boolean equals(Object other) {
        // With no fields, every instance equals every other, and hashCode derives from the fixed
        // toString text, so equal instances share a hash.
        return other instanceof SetBottomOfStackAsRoots;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return "set bottom of stack as roots";
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
    }

    public CalledRootFinder createRootFinder() {
        return new BottomOfStackRootFinder();
    }

    public String getTag() {
        return TAG;
    }

}
