/*
 * Marker type for one resource request with no state. The reader constructor and write move no
 * data, and every instance equals every other, so only the class and tag set it apart.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadNameStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling thread name statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingThreadNameStatisticProvider()
    {
    }

    /**
     * Reads no bytes, staying in step with write; any added field must be read here in the order
     * write emits it.
     */
    public CreateCallingThreadNameStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingThreadNameStatisticProvider;
    }
    
    public int hashCode()
    {
        // Hashes the constant toString text, so all instances share this value.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling thread name statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
