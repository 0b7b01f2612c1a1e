/*
 * Stands for the called statistic grouped by thread id in the I/O trace, as a resource name
 * element with no payload. It reads and writes nothing and treats every instance as equal.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadIdStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called thread id statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledThreadIdStatisticController()
    {

    }

    public CreateCalledThreadIdStatisticController(final ResourceReader rr) throws IOException
    {
        // nothing to read
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledThreadIdStatisticController)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Returns the hash of the fixed toString text, one value for all instances, in line with
        // the class-only equals.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "a called thread id statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // nothing to write
    }
}
