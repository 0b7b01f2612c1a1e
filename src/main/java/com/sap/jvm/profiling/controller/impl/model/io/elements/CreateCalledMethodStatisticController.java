/*
 * Represents the plain called method statistic of the I/O trace as a data-free resource name
 * element. Its tag and toString are fixed texts; equality is by class and the hash derives from
 * the toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called method statistic controller for the I/O trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticController()
    {

    }

    /**
     * Reads nothing from the reader, mirroring the empty write, so recreating it from a stream
     * only restores the marker.
     */
    public CreateCalledMethodStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledMethodStatisticController)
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
        return "a called method statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
