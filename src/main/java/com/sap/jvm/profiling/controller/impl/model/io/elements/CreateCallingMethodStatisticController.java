/*
 * Marks the plain calling method statistic of the I/O trace as a resource name element without
 * payload. Its serialized form is empty, equality holds for any instance of the class, and the
 * hash is taken from the fixed toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create calling method statistic controller for the I/O trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticController()
    {

    }

    /**
     * Reads nothing from the reader, mirroring the empty write, so recreating it from a stream
     * only restores the marker.
     */
    public CreateCallingMethodStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCallingMethodStatisticController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a calling method statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
