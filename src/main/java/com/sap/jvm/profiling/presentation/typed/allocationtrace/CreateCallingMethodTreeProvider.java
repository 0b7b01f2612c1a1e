/*
 * Stateless marker for one resource request. It has no fields, reads and writes no data, and
 * treats any two instances as equal, leaving the class and tag as its identity.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodTreeProvider 
    implements ResourceNameElement
{
    private static final String TAG = "create calling method tree provider for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodTreeProvider()
    {
    }
    
    /**
     * Reads nothing from the reader, kept symmetric with write.
     */
    public CreateCallingMethodTreeProvider(
            final ResourceReader resourceReader) throws IOException
    {
    }

    public boolean equals(
            final Object object)
    {
        return object instanceof CreateCallingMethodTreeProvider;
    }
    
    public int hashCode()
    {
        // Constant hash taken from the toString text, shared by all instances.
        return toString().hashCode();
    }
    
    public String toString()
    {
        return "calling method tree provider for the allocation trace";
    }

    public void write(
            final ResourceWriter resourceWriter) throws IOException
    {
    }
}
