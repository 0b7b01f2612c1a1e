/*
 * Stateless element that, when asked, builds a BottomOfStackRootFinder. Its only serialized
 * content is a version number, so all instances are interchangeable and compare equal.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.BottomOfStackRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

/**
 * Returns the bottom of a stack as roots of the stack.
 */
public class SetBottomOfStackAsRoots implements CalledRootFinderElement {
    private static final String TAG = "set bottom of stack as roots";
    private static final int VERSION = 0;

    public SetBottomOfStackAsRoots() {
        // do nothing
    }

    public SetBottomOfStackAsRoots(ResourceReader reader) throws IOException {
        // Reads back the version number that write stores, so this constructor and write must
        // change together or saved elements stop loading.
        reader.readVersion(0, VERSION);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SetBottomOfStackAsRoots;
    }

    @Override
    public int hashCode() {
        // Equals the hash of TAG, because toString returns TAG, so every instance hashes the same,
        // matching equals.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
    }

    @Override
    public CalledRootFinder createRootFinder() {
        return new BottomOfStackRootFinder();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
