/*
 * Names one resource request as a stateless marker with no fields. Reading and writing move no
 * data, so any two instances are equal and requests differ only by class and tag.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoaderProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling method statistic by class loader provider for " +
        "the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByClassLoaderProvider()
    {
    }
    
    /**
     * Consumes nothing from the reader because write emits nothing. Adding a field would mean
     * changing both this constructor and write together, in the same order.
     */
    public CreateCallingMethodStatisticByClassLoaderProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingMethodStatisticByClassLoaderProvider;
    }
    
    public int hashCode()
    {
        // Hashes the constant toString text, so all instances share this value.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling method statistic by class loader provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
