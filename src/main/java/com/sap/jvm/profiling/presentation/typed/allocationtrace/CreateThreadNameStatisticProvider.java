/*
 * Marker type for one resource request with no fields. No data is read or written, every instance
 * equals every other, and the class and tag are its only identity.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadNameStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create thread name statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateThreadNameStatisticProvider()
    {
    }

    /**
     * Reads nothing, mirroring write, so the reader's position is unchanged.
     */
    public CreateThreadNameStatisticProvider(
        final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
        final Object object)
    {
        return object instanceof CreateThreadNameStatisticProvider;
    }
    
    public int hashCode()
    {
        // Constant hash of the toString text, consistent with equals treating all instances as
        // equal.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "thread name statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
