/*
 * Marker type for one resource request with no state. The reader constructor and write exchange no
 * data, equality holds for any two instances, and the request is known only by its class and tag.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling method statistic by package provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByPackageProvider()
    {
    }

    /**
     * Reads no bytes, so it stays in step with write, which emits none.
     */
    public CreateCallingMethodStatisticByPackageProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingMethodStatisticByPackageProvider;
    }
    
    public int hashCode()
    {
        // Hashes the fixed toString text; since every instance is equal, they all share this hash.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling method statistic by package provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
