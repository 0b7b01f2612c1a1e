/*
 * Names one resource request as a stateless marker. It holds no fields, the reader constructor
 * consumes nothing and write adds nothing, so any two instances are equal and only the class and
 * its tag tell requests apart.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingClassStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling class statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingClassStatisticProvider()
    {
    }
    
    public CreateCallingClassStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingClassStatisticProvider;
    }
    
    public int hashCode()
    {
        // Hashes the fixed toString text, so every instance shares one hash, which keeps it
        // consistent with equals.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling class statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
