/*
 * Names one resource request with no state. Construction from a reader consumes nothing, write
 * emits nothing, and any two instances are equal, so the class and tag alone distinguish it.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling method statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticProvider()
    {
    }
    
    public CreateCallingMethodStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingMethodStatisticProvider;
    }
    
    public int hashCode()
    {
        // Every instance hashes the same constant text, matching equals, under which all instances
        // are equal.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling method statistic provider for the allocation trace";
    }

    /**
     * Emits nothing; the reader constructor correspondingly reads nothing.
     */
    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
