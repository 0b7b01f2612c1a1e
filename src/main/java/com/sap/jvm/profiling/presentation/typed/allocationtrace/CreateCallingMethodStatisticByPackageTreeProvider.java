/*
 * Stateless resource-request marker. No fields exist, so deserializing reads nothing, serializing
 * writes nothing, and every instance equals every other; the class and its tag are the only
 * identity.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTreeProvider implements ResourceNameElement
{
    private static final String TAG = "create calling method statistic by package tree provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByPackageTreeProvider()
    {
    }
    
    /**
     * Leaves the reader untouched, mirroring write. Any future field must be read here in the same
     * order write emits it.
     */
    public CreateCallingMethodStatisticByPackageTreeProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingMethodStatisticByPackageTreeProvider;
    }
    
    public int hashCode()
    {
        // Hash of the constant toString text, so it is identical for all instances.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling method statistic by package tree provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
