/*
 * Describes the called filter statistic controller of the I/O trace as a resource name element
 * that carries a list of method filters. Storage, reading and writing of the filters live in the
 * parent class; this class fixes the tag, the text form and a class-specific hash.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateCalledFilterStatisticController
    extends ElementWithMethodFilters
    implements ResourceNameElement
{

    private final static String TAG = "create called filter statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledFilterStatisticController(final MethodFilter[] filterList)
    {
        super(filterList);
    }

    public CreateCalledFilterStatisticController(final ResourceReader rr) throws IOException
    {
        // Lets the parent read the filter list; its layout must match what writeFilters emits in
        // write.
        super(rr);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof CreateCalledFilterStatisticController)
        {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int code = 0x23326266;
        // XORing the parent's filter hash with a per-class seed keeps this controller's hash apart
        // from the filter tree controller, which uses another seed for the same filters.
        code ^= super.hashCode();
        return code;
    }

    @Override
    public String toString()
    {
        return "the called filter statistic controller " + " for the I/O trace containing the following " +
            this.getFilters().length + " filters:" + this.getFiltersAsString(true);
    }

    public void write(final ResourceWriter writer) throws IOException
    {
        this.writeFilters(writer);
    }
}
