/*
 * Names a resource request keyed by a single int annotation slot. The slot is the only state and
 * is fixed at construction, either passed in directly or read from a reader. It is also the sole
 * payload write emits, so writing an instance and reading it back gives an equal instance. Both
 * equality and hashing depend only on the slot.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateCallingThreadAnnotationStatisticProvider 
    implements ResourceNameElement, AnnotationAssociated
{
    private static final String TAG = "create calling thread annotation statistic provider for the " +
        "allocation trace";

    public String getTag() {
        return TAG;
    }
    private final int annotationSlot;

    public CreateCallingThreadAnnotationStatisticProvider(
            final int annotationSlot)
    {
        this.annotationSlot = annotationSlot;
    }
    
    /**
     * Must consume exactly what write produces: one 32-bit int. Reading more or less here would
     * shift every later value read from the same reader.
     */
    public CreateCallingThreadAnnotationStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
        this.annotationSlot = resourceReader.readInt32();
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingThreadAnnotationStatisticProvider
            && ((CreateCallingThreadAnnotationStatisticProvider)object).annotationSlot
                == this.annotationSlot;
    }
    
    public int hashCode()
    {
        // Uses the slot itself as the hash, for example slot 3 hashes to 3. Equal instances have
        // equal slots, so they always hash alike.
        return annotationSlot;
    }
    
    public String toString()
    {
        // The text omits the slot, so instances with different slots, which are unequal, print
        // identically.
        return "calling thread annotation statistic provider for the allocation trace";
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
