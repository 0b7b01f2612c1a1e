/*
 * Identifies the called method statistic grouped by package in the I/O trace as a stateless
 * resource name element. Its serialized form is empty in both directions, and identity rests on
 * the class alone.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticByPackageController
    implements ResourceNameElement
{

    private final static String TAG = "create called method statistic by package controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticByPackageController()
    {

    }

    public CreateCalledMethodStatisticByPackageController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Any instance of this class counts as equal, because no field distinguishes one from
        // another.
        if (obj instanceof CreateCalledMethodStatisticByPackageController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash of the constant toString text is the same for every instance, as that equality
        // needs.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a called method statistic by package controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
