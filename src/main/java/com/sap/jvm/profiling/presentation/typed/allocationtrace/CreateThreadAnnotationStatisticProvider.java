/*
 * Names a resource request keyed by one int annotation slot, the only state. The slot is set once,
 * either passed in or read from a reader, and is the single value write emits. A written instance
 * therefore reads back as an equal one, and equality and hashing depend only on the slot.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateThreadAnnotationStatisticProvider 
    implements ResourceNameElement, AnnotationAssociated
{
    private static final String TAG = "create thread annotation statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }
    private final int annotationSlot;

    public CreateThreadAnnotationStatisticProvider(
            final int annotationSlot)
    {
        this.annotationSlot = annotationSlot;
    }
    
    /**
     * Reads exactly one 32-bit int, which is what write emits. Any mismatch would misalign later
     * reads from the same reader.
     */
    public CreateThreadAnnotationStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
        this.annotationSlot = resourceReader.readInt32();
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateThreadAnnotationStatisticProvider
            && ((CreateThreadAnnotationStatisticProvider)object).annotationSlot
                == this.annotationSlot;
    }
    
    public int hashCode()
    {
        // Returns the slot as the hash, for example slot 5 hashes to 5. Equal slots give equal
        // hashes, matching equals.
        return annotationSlot;
    }
    
    public String toString()
    {
        // Omits the slot, so unequal instances with different slots print the same text.
        return "thread annotation statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
        resourceWriter.writeInt32(annotationSlot);
    }

    public int getAnnotationSlot()
    {
        return annotationSlot;
    }
}
