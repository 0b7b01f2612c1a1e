/*
 * Stateless marker naming one resource request. It reads and writes no data, any two instances are
 * equal, and only the class and tag identify it.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadIdStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create thread id statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateThreadIdStatisticProvider()
    {
    }
    
    /**
     * Consumes nothing from the reader because write emits nothing; the two must stay in step.
     */
    public CreateThreadIdStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
        final Object object)
    {
        return object instanceof CreateThreadIdStatisticProvider;
    }
    
    public int hashCode()
    {
        // Hashes the fixed toString text, shared by all instances.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "thread id statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
