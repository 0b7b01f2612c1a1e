/*
 * Names the called file statistic controller of the I/O trace as a data-free element of a resource
 * name. It writes nothing and its reader constructor reads nothing, so the two stay in step
 * without any field.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledFileStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called file statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledFileStatisticController()
    {

    }

    public CreateCalledFileStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledFileStatisticController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses the hash of the constant toString text, giving every instance the same value; this
        // matches equals, which accepts any instance of this class.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a called file statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
