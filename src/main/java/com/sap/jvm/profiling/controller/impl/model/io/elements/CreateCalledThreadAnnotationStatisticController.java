/*
 * Represents the called thread annotation statistic of the I/O trace as a resource name element
 * parameterized by an annotation slot number. The slot is the only state: it is written and read
 * as a 32-bit integer, compared in equals and returned directly as the hash.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadAnnotationStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called thread annotation statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    private final int annotationSlot;

    public CreateCalledThreadAnnotationStatisticController(final int annotationSlot)
    {
        this.annotationSlot = annotationSlot;
    }

    public CreateCalledThreadAnnotationStatisticController(final ResourceReader rr) throws IOException
    {
        // Reads the slot as one 32-bit integer, the same width write emits, so the stream stays
        // aligned.
        this.annotationSlot = rr.readInt32();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof CreateCalledThreadAnnotationStatisticController))
        {
            return false;
        }
        final CreateCalledThreadAnnotationStatisticController tmp =
            (CreateCalledThreadAnnotationStatisticController)obj;
        return tmp.annotationSlot == this.annotationSlot;
    }

    @Override
    public int hashCode()
    {
        // The slot itself serves as hash, so slot 3 hashes to 3 and equal slots always share a
        // hash.
        return this.annotationSlot;
    }

    @Override
    public String toString()
    {
        return "a called thread annotation statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        writer.writeInt32(this.annotationSlot);
    }

    public int getAnnotationSlot()
    {
        return this.annotationSlot;
    }
}
