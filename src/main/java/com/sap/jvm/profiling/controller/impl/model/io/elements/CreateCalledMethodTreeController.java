/*
 * Marks the called method tree of the I/O trace as a resource name element that holds no data.
 * Reading and writing are empty, and every instance equals every other, sharing the hash of its
 * constant toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodTreeController
    implements ResourceNameElement
{

    private final static String TAG = "create called method tree controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodTreeController()
    {

    }

    public CreateCalledMethodTreeController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        // No state exists to compare, so membership in this class decides equality.
        if (obj instanceof CreateCalledMethodTreeController)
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
        return "a called method tree controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
