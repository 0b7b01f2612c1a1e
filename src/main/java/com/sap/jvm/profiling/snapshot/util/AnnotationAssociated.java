package com.sap.jvm.profiling.snapshot.util;

/**
 * Simple interface to illustrate a profiling entity (e.g. a time series) is associated with an
 * annotation. States the association by a slot index into a given annotation collection.
 * 
 */
public interface AnnotationAssociated {

    /**
     * Returns the index of the profiling entity slot into the annotations.
     * 
     * @return The index into the annotation collection.
     */
    public int getAnnotationSlot();
}
