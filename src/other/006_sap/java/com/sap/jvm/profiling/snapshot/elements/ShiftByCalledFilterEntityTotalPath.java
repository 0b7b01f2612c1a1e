/*
 * A called root-finder element that keeps filter-entity paths in its superclass and builds a
 * CalledCombinedFramePathsTotalRootFinder from them when applied. Construction, equality, hashing
 * and serialization all defer to the superclass paths. This class adds only its type check, a hash
 * constant, a description and its tag.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledCombinedFramePathsTotalRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class ShiftByCalledFilterEntityTotalPath extends ElementWithFilterEntityPaths implements CalledRootFinderElement {

    private static final String TAG = "create called filter entity path total root finder";

    /*
     * Create dummy object.
     * Do not use this call, as the created object is not usable.
     */
    public ShiftByCalledFilterEntityTotalPath() {
    	// With an empty path array, toString reports 0 paths and createRootFinder receives no
    	// paths.
    	super(new FilterEntity[0][0]);
    }

    public ShiftByCalledFilterEntityTotalPath(FilterEntity[][] paths) {
    	super(paths);
    }

    public ShiftByCalledFilterEntityTotalPath(ResourceReader reader) throws IOException {
        super(reader);
    }

    public boolean equals(Object other) {
        // The type check keeps elements of other path classes from matching even when their paths
        // are equal.
        if (other instanceof ShiftByCalledFilterEntityTotalPath) {
            return super.equals(other);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return 0x236436 ^ super.hashCode();
    }

    public String toString() {
        return "a called filter entity path total root finder for the following " + this.getPaths().length
               + " paths:" + this.getPathsAsString(true);
    }

    public void write(ResourceWriter writer) throws IOException {
        // Only the paths are written, which matches the reader constructor reading them through
        // the superclass.
        this.writePaths(writer);
    }

    public CalledRootFinder createRootFinder() {
        return new CalledCombinedFramePathsTotalRootFinder(this.getPaths());
    }

    public String getTag() {
        return TAG;
    }

}
