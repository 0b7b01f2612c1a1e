/*
 * Resource name element that requests the called thread annotation statistic provider for the I/O
 * trace, keyed by an annotation slot number. write stores the slot as a 32-bit integer and the
 * reader constructor reads it back at the same width. Two instances are equal exactly when their
 * slots match.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateCalledThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated {
    
    private static final String TAG = "create called thread annotation statistic provider for the io trace";

    public String getTag() {
        return TAG;
    }

    private final int annotationSlot;
    
    public CreateCalledThreadAnnotationStatisticProvider(int annotationSlot) {
        this.annotationSlot = annotationSlot;
    }
    
    public CreateCalledThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
        this.annotationSlot = reader.readInt32();
    }
    
    public boolean equals(Object obj) {
        return (obj instanceof CreateCalledThreadAnnotationStatisticProvider) 
            && (((CreateCalledThreadAnnotationStatisticProvider) obj).annotationSlot == annotationSlot);
    }

    public int hashCode() {
        // The slot itself serves as the hash, so equal slots hash alike and distinct slots hash
        // apart.
        return annotationSlot;
    }
    
    public String toString() {
        return "called thread annotation statistic provider for the I/O trace";
    }
    
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt32(annotationSlot);
    }
    
    public int getAnnotationSlot() {
        return annotationSlot;
    }
    
}
