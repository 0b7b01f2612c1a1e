/*
 * Stateless marker naming one resource request. No fields are read or written, any two instances
 * are equal, and the class and its tag alone identify the request.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadIdStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling thread id statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingThreadIdStatisticProvider()
    {
    }
    
    /**
     * Consumes nothing from the reader, matching write, which writes nothing; a new field would
     * need both changed together.
     */
    public CreateCallingThreadIdStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingThreadIdStatisticProvider;
    }
    
    public int hashCode()
    {
        // Hash of the fixed toString text, the same for every instance.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling thread id statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
