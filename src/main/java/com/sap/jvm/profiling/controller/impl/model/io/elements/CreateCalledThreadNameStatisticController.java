/*
 * Identifies the called statistic grouped by thread name in the I/O trace as a stateless resource
 * name element. Both serialization directions are empty, so a written instance occupies no bytes.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadNameStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called thread name statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledThreadNameStatisticController()
    {

    }

    public CreateCalledThreadNameStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        // With no fields, any instance of this class is equal to any other, and hashCode returns
        // the same constant-derived value for each.
        if (obj instanceof CreateCalledThreadNameStatisticController)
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
        return "a called thread name statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
