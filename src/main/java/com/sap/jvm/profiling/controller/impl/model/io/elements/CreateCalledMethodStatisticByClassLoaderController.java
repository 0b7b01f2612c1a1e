/*
 * Represents the called method statistic per class loader for the I/O trace as a resource name
 * element without state. Since no field exists, write and the reader constructor touch no data,
 * and any two instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticByClassLoaderController
    implements ResourceNameElement
{

    private final static String TAG = "create called method statistic by class loader controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticByClassLoaderController()
    {

    }

    public CreateCalledMethodStatisticByClassLoaderController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledMethodStatisticByClassLoaderController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // All instances return the hash of the same fixed text, which keeps hashCode consistent
        // with the class-only equals.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a called method statistic by class loader controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
