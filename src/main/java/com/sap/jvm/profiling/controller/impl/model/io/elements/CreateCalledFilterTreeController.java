/*
 * Describes the called filter tree controller of the I/O trace as a resource name element holding
 * a list of method filters kept by the parent class. Two instances are equal only when both are
 * this class and the parent finds their filters equal.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateCalledFilterTreeController
    extends ElementWithMethodFilters
    implements ResourceNameElement
{

    private final static String TAG = "create called filter tree controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledFilterTreeController(final MethodFilter[] filterList)
    {
        super(filterList);
    }

    public CreateCalledFilterTreeController(final ResourceReader rr) throws IOException
    {
        super(rr);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledFilterTreeController)
        {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Mixes a fixed seed into the parent's hash, so equal filter lists under the statistic and
        // tree controllers hash differently.
        int code = 0x9811666;
        code ^= super.hashCode();
        return code;
    }

    @Override
    public String toString()
    {
        return "the called filter tree controller" + " for the I/O trace containing the following " +
            this.getFilters().length + " filters:" + this.getFiltersAsString(true);
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        // Writes only the filters, in the form the reader constructor reads back through the
        // parent.
        this.writeFilters(writer);
    }
}
