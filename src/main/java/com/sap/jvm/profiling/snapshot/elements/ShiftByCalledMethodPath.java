/*
 * Holds method paths, each an array of MethodLocation, and builds a CalledMethodPathsRootFinder
 * from them. ElementWithMethodPath stores, compares, prints and writes the paths. This class adds
 * its tag, a class check in equals and a hash constant of its own.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodPathsRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class ShiftByCalledMethodPath extends ElementWithMethodPath implements CalledRootFinderElement {
    private static final String TAG = "create called method path root finder"; //$NON-NLS-1$

    public ShiftByCalledMethodPath() {
        // No paths by default, as a zero-length outer array.
        super(new MethodLocation[0][0]);
    }

    public ShiftByCalledMethodPath(MethodLocation[][] paths) {
        super(paths);
    }

    public ShiftByCalledMethodPath(ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
    public boolean equals(Object o) {
        // The class check keeps it apart from ShiftByCallingMethodPath, which keeps the same kind
        // of paths.
        if (o instanceof ShiftByCalledMethodPath) {
            return super.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0x236437 ^ super.hashCode();
    }

    @Override
    public String toString() {
        return "a called method path root finder for the following " + getPaths().length + " paths:" //$NON-NLS-1$ //$NON-NLS-2$
                + getPathsAsString(true);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writePaths(writer);
    }

    @Override
    public CalledRootFinder createRootFinder() {
        // Hands the path array returned by getPaths to the new root finder.
        return new CalledMethodPathsRootFinder(getPaths());
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
