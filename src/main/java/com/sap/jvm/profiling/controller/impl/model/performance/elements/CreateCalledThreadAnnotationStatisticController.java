/*
 * Name element carrying one annotation slot number for the called thread annotation statistic.
 * write stores the slot as a 32-bit integer, and the ResourceReader constructor reads it back in
 * the same form. Equality and hashing use only the slot, so two elements with the same slot are
 * interchangeable.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for modelling the thread annotation statistic view
 */
public final class CreateCalledThreadAnnotationStatisticController implements ResourceNameElement {

    private static final String TAG = "create called thread annotation statistic controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    private final int annotationSlot;

    public CreateCalledThreadAnnotationStatisticController(int annotationSlot) {
        this.annotationSlot=annotationSlot;
    }

    public CreateCalledThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
        // Must read exactly what write emits: one 32-bit integer and nothing else.
        annotationSlot=reader.readInt32();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CreateCalledThreadAnnotationStatisticController)) {
            return false;
        }
        CreateCalledThreadAnnotationStatisticController tmp = (CreateCalledThreadAnnotationStatisticController)obj;
        // Only the slot is compared; two elements with slots 2 and 2 are equal, with 2 and 3 they
        // are not.
        return tmp.annotationSlot==this.annotationSlot;
    }

    public int hashCode() {
        // The slot itself serves as the hash, so equal slots give equal hashes, as equals
        // requires.
        return annotationSlot;
    }

    public String toString() {
        return "a called thread annotation statistic controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt32(annotationSlot);
    }

    public int getAnnotationSlot() {
        return annotationSlot;
    }

}
