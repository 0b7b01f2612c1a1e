/*
 * Identifies the calling method statistic grouped by package in the I/O trace as a resource name
 * element that holds no data. It contributes no bytes when written and reads none back.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageController
    implements ResourceNameElement
{

    private final static String TAG = "create calling method statistic by package controller for the I/O trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByPackageController()
    {

    }

    public CreateCallingMethodStatisticByPackageController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Equality depends only on the class, because no field differs between instances.
        if (obj instanceof CreateCallingMethodStatisticByPackageController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashing the fixed toString text yields the same value for every instance, as that equals
        // demands.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a calling method statistic by package controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
