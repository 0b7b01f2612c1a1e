/*
 * Marks a called detailed file statistic of the I/O trace as one element of a resource name,
 * carrying no data of its own. Every instance is interchangeable: equality depends only on the
 * class, and both serialization directions are empty, so reading back what write produced leaves
 * the reader untouched.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledDetailedFileStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called detailed file statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledDetailedFileStatisticController()
    {

    }

    public CreateCalledDetailedFileStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledDetailedFileStatisticController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the fixed toString text, so all instances share one hash, as the class-only
        // equals requires.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a called detailed file statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
