/*
 * Names one resource request as a stateless marker. Reading and writing exchange no data, any two
 * instances are equal, and the class and tag are its only identity.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateMethodInvocationStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create method invocation statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateMethodInvocationStatisticProvider()
    {
    }
    
    /**
     * Consumes nothing from the reader, mirroring write; both must change together if a field is
     * added.
     */
    public CreateMethodInvocationStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateMethodInvocationStatisticProvider;
    }
    
    public int hashCode()
    {
        // Hash of the fixed toString text, shared by every instance.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "method invocation statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
