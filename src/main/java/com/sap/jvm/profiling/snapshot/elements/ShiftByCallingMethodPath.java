/*
 * Calling-side counterpart of ShiftByCalledMethodPath: it holds MethodLocation paths and creates a
 * CallingMethodPathsRootFinder, so it implements CallingRootFinderElement and returns a
 * CallingRootFinder. Path storage, path equality, text and serialization come from
 * ElementWithMethodPath.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingMethodPathsRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

public class ShiftByCallingMethodPath extends ElementWithMethodPath implements CallingRootFinderElement {
    private static final String TAG = "create calling method path root finder"; //$NON-NLS-1$

    public ShiftByCallingMethodPath() {
        super(new MethodLocation[0][0]);
    }

    public ShiftByCallingMethodPath(MethodLocation[][] paths) {
        super(paths);
    }

    public ShiftByCallingMethodPath(ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
    public boolean equals(Object o) {
        // Paths equal to those of the called-side element still do not match, because the class
        // must be this one first.
        if (o instanceof ShiftByCallingMethodPath) {
            return super.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XORs the inherited paths hash with a constant that differs from the called-side class,
        // so equal paths in the two classes usually hash apart.
        return 0x236438 ^ super.hashCode();
    }

    @Override
    public String toString() {
        return "a calling method path root finder for the following " + getPaths().length + " paths:" //$NON-NLS-1$ //$NON-NLS-2$
                + getPathsAsString(true);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writePaths(writer);
    }

    @Override
    public CallingRootFinder createRootFinder() {
        return new CallingMethodPathsRootFinder(getPaths());
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
