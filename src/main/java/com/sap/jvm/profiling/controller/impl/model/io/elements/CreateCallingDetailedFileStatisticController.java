/*
 * Marks a calling detailed file statistic of the I/O trace as a resource name element without
 * data. Its reader constructor and write method are both empty and stay in step that way; equality
 * depends only on the class.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingDetailedFileStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create calling detailed file statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingDetailedFileStatisticController()
    {

    }

    public CreateCallingDetailedFileStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCallingDetailedFileStatisticController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashing the constant toString text gives every instance the same value, which equal
        // instances require.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a calling detailed file statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
