/*
 * Stands for the calling method statistic per class loader of the I/O trace as a stateless
 * resource name element. Reading and writing are both empty, equality checks only the class, and
 * the hash comes from the fixed toString text, so all instances act as a single value.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoaderController
    implements ResourceNameElement
{

    private final static String TAG = "create calling method statistic by class loader controller for the I/O trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByClassLoaderController()
    {

    }

    /**
     * Consumes no input, matching write, which emits nothing for this element.
     */
    public CreateCallingMethodStatisticByClassLoaderController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCallingMethodStatisticByClassLoaderController)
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
        return "a calling method statistic by class loader controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
