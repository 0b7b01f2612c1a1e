/*
 * Stateless marker naming one resource request. With no fields, the reader constructor reads
 * nothing and write writes nothing, so all instances compare equal and the tag alone identifies
 * the request kind.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling method statistic by class provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByClassProvider()
    {
    }
    
    public CreateCallingMethodStatisticByClassProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingMethodStatisticByClassProvider;
    }
    
    public int hashCode()
    {
        // Derived from constant text, so every instance hashes alike, as equals requires when all
        // instances are equal.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling method statistic by class provider for the allocation trace";
    }

    /**
     * Writes no payload, and the reader constructor relies on this by reading none.
     */
    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
