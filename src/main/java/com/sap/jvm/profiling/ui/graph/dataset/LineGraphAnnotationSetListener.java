package com.sap.jvm.profiling.ui.graph.dataset;

/**
 * Receives notifications about changes of a {@link LineGraphAnnotationSet}.
 */
public interface LineGraphAnnotationSetListener {

    /**
     * An annotation was added to the set.
     */
    void annotationAdded(LineGraphAnnotationSet set, LineGraphAnnotation annotation);

    /**
     * An annotation was removed from the set.
     */
    void annotationRemoved(LineGraphAnnotationSet set, LineGraphAnnotation annotation);

    /**
     * All annotations were removed from the set.
     */
    void allAnnotationsRemoved(LineGraphAnnotationSet set);
}
