/*
 * Requests the blocking called filter statistic of a synchronization trace, parameterised by an
 * array of method filters held in ElementWithMethodFilters. Both constructors hand their input to
 * that base class, and write persists the filters through its writeFilters. equals, hashCode and
 * toString each combine a type check or a constant with the base class's handling of the filters.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateBlockingCalledFilterStatistic
extends ElementWithMethodFilters implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called filter statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledFilterStatistic(MethodFilter[] filters)
    {
        super(filters);
    }

    /**
     * The base class reads the filters, so this must consume exactly what write produced through
     * writeFilters.
     */
    public CreateBlockingCalledFilterStatistic(ResourceReader resourceReader) throws IOException
    {
        super(resourceReader);
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (obj instanceof CreateBlockingCalledFilterStatistic)
        {
            CreateBlockingCalledFilterStatistic that =
                (CreateBlockingCalledFilterStatistic)obj;

            // Reached only for the same type, so two requests match when the base class finds
            // their filters equal.
            equals = super.equals(that);
        }
        return equals;
    }


    @Override
    public int hashCode()
    {
        // Mixes a constant specific to this class into the base class's filter hash, keeping
        // hashing consistent with the delegating equals.
        return 0x67264321 ^ super.hashCode();
    }


    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("the blocking called filter statistic");
        result.append(" for the synchronization trace");
        result.append(" containing the following ");
        // With two filters the text reads "...containing the following 2 filters:" followed by the
        // base class's rendering of them.
        result.append(getFilters().length);
        result.append(" filters:");
        result.append(getFiltersAsString(true));

        return result.toString();
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        writeFilters(resourceWriter);
    }
}
