/*
 * Stateless resource-request marker. Without fields it reads and writes nothing, all instances
 * compare equal, and its identity is just the class and tag.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateClassStatisticProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create class statistic provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateClassStatisticProvider()
    {
    }
    
    /**
     * Leaves the reader untouched because write emits nothing.
     */
    public CreateClassStatisticProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateClassStatisticProvider;
    }
    
    public int hashCode()
    {
        // Derived from constant text, so every instance hashes alike, consistent with equals.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "class statistic provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
