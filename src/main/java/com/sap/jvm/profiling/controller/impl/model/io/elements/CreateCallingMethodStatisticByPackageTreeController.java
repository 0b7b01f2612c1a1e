/*
 * Represents the calling method statistic arranged as a package tree in the I/O trace, as a
 * resource name element with no state. Any two instances are equal and share the hash of the
 * constant toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTreeController
    implements ResourceNameElement
{

    private final static String TAG = "create calling method statistic by package tree controller for the I/O trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByPackageTreeController()
    {

    }

    public CreateCallingMethodStatisticByPackageTreeController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCallingMethodStatisticByPackageTreeController)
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
        return "a calling method statistic by package tree controller for the I/O trace";
    }

    /**
     * Writes nothing; the reader constructor reads nothing in turn, so the two directions keep the
     * stream in step without any field.
     */
    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
