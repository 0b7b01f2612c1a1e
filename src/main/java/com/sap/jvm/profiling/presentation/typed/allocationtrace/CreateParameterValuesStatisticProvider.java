/*
 * Names one resource request with no state. Serialization moves no data, every instance equals
 * every other, and only the class and tag distinguish it.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateParameterValuesStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create parameter values statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateParameterValuesStatisticProvider()
    {
    }
    
    /**
     * Reads no bytes from the reader, kept symmetric with write, which emits none.
     */
    public CreateParameterValuesStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateParameterValuesStatisticProvider;
    }
    
    public int hashCode()
    {
        // Constant hash from the toString text, the same for all instances.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "parameter values statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
