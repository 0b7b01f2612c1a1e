/*
 * Holds filter-entity paths, each an array of FilterEntity, and turns them into a
 * CalledCombinedFramePathsSelfRootFinder. ElementWithFilterEntityPaths stores, compares, prints
 * and writes the paths. This class adds the tag, a class check in equals and the choice of root
 * finder.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledCombinedFramePathsSelfRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class ShiftByCalledFilterEntitySelfPath extends ElementWithFilterEntityPaths implements CalledRootFinderElement {
    private static final String TAG = "create called filter entity path self root finder"; //$NON-NLS-1$

    public ShiftByCalledFilterEntitySelfPath() {
        // Starts with no paths, as an outer array of length zero.
        super(new FilterEntity[0][0]);
    }

    public ShiftByCalledFilterEntitySelfPath(FilterEntity[][] paths) {
        super(paths);
    }

    public ShiftByCalledFilterEntitySelfPath(ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
    public boolean equals(Object o) {
        // The class check keeps this element from equalling the total-path variant, which holds
        // the same kind of paths.
        if (o instanceof ShiftByCalledFilterEntitySelfPath) {
            return super.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes a fixed constant into the paths hash. ShiftByCalledFilterEntityTotalPath XORs the
        // same constant, so equal paths in the two classes hash alike and only equals separates
        // them.
        return 0x236436 ^ super.hashCode();
    }

    @Override
    public String toString() {
        return "a called filter entity path self root finder for the following " + getPaths().length //$NON-NLS-1$
                + " paths:" + getPathsAsString(true); //$NON-NLS-1$
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writePaths(writer);
    }

    @Override
    public CalledRootFinder createRootFinder() {
        return new CalledCombinedFramePathsSelfRootFinder(getPaths());
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
