/*
 * Stateless marker for one resource request. No fields exist, so the reader constructor reads
 * nothing, write writes nothing, and any two instances are equal.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateMethodParameterStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create method parameter statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateMethodParameterStatisticProvider()
    {
    }
    
    /**
     * Reads nothing, matching write, so the reader's position is unchanged.
     */
    public CreateMethodParameterStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateMethodParameterStatisticProvider;
    }
    
    public int hashCode()
    {
        // Hashes the constant toString text, giving all instances one hash, as equals requires.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "method parameter statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
