/*
 * A called root-finder element that keeps method-location paths in its superclass and builds a
 * CalledMethodPathsRootFinder from them when applied. Construction, equality, hashing and
 * serialization defer to the superclass paths; this class adds a type check, a hash constant, a
 * description and its tag.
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

    private static final String TAG = "create called method path root finder";

    /*
     * Create dummy object.
     * Do not use this call, as the created object is not usable.
     */
    public ShiftByCalledMethodPath() {
    	// With an empty path array, toString reports 0 paths and createRootFinder receives no
    	// paths.
    	super(new MethodLocation[0][0]);
    }

    public ShiftByCalledMethodPath(MethodLocation[][] paths) {
    	super(paths);
    }

    public ShiftByCalledMethodPath(ResourceReader reader) throws IOException {
        super(reader);
    }

    public boolean equals(Object other) {
        // The type check keeps other method-path elements, such as the calling variant, from
        // matching even when their paths are equal.
        if (other instanceof ShiftByCalledMethodPath) {
            return super.equals(other);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return 0x236437 ^ super.hashCode();
    }

    public String toString() {
        return "a called method path root finder for the following " + this.getPaths().length + " paths:" + this.getPathsAsString(true);
    }

    public void write(ResourceWriter writer) throws IOException {
        // Only the paths are written, which matches the reader constructor reading them through
        // the superclass.
        this.writePaths(writer);
    }

    public CalledRootFinder createRootFinder() {
        return new CalledMethodPathsRootFinder(this.getPaths());
    }

    public String getTag() {
        return TAG;
    }

}
