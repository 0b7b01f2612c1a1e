/*
 * A called root-finder element that keeps a flat array of selected filter entities in its
 * superclass and builds a CalledEntityBottomSelfRootFinder from them when applied. Equality,
 * hashing and serialization defer to the superclass entities, wrapped with a type check, a hash
 * constant, a description and a tag.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledEntityBottomSelfRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

public class UseCalledFilterCombinerBottomSelfAsRoots extends ElementWithFilterEntities implements CalledRootFinderElement {

    private static final String TAG = "create called filter combiner bottom self root finder";

    /*
     * Create dummy object.
     * Do not use this call, as the created object is not usable.
     */
    public UseCalledFilterCombinerBottomSelfAsRoots() {
    	// With an empty entity array, toString reports 0 entities and createRootFinder receives no
    	// entities.
    	super(new FilterEntity[0]);
    }


    public UseCalledFilterCombinerBottomSelfAsRoots(FilterEntity[] selectedFilterEntities) {
        super(selectedFilterEntities);
    }

    public UseCalledFilterCombinerBottomSelfAsRoots(ResourceReader resourceReader) throws IOException {
        super(resourceReader);
    }

    public boolean equals(Object other) {
        // The type check keeps other entity-based elements from matching even when their entity
        // arrays are equal.
        if (other instanceof UseCalledFilterCombinerBottomSelfAsRoots) {
            return super.equals(other);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return 0x236449 ^ super.hashCode();
    }

    public String toString() {
        return "a called filter entity bottom self root finder for the following " + this.getEntities().length
               + " entities:" + this.getEnititesAsString(true);
    }

    public void write(ResourceWriter writer) throws IOException {
        // Only the entities are written, which matches the reader constructor reading them through
        // the superclass.
        this.writeEntites(writer);
    }

    public CalledRootFinder createRootFinder() {
        return new CalledEntityBottomSelfRootFinder(this.getEntities());
    }

    public String getTag() {
        return TAG;
    }

}
