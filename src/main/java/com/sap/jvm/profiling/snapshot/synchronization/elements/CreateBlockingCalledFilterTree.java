/*
 * Requests the blocking called filter tree of a synchronization trace, configured by an array of
 * method filters kept in ElementWithMethodFilters. Construction from an array or from a reader,
 * persistence through writeFilters, and comparison of filters are all delegated to that base
 * class. This class adds only the type check, a hash constant, the tag and the description.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateBlockingCalledFilterTree
extends ElementWithMethodFilters implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called filter tree for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledFilterTree(MethodFilter[] filters)
    {
        super(filters);
    }

    /**
     * The base class reads the filter list back, and it has to match what write stores through
     * writeFilters.
     */
    public CreateBlockingCalledFilterTree(ResourceReader resourceReader) throws IOException
    {
        super(resourceReader);
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (obj instanceof CreateBlockingCalledFilterTree)
        {
            CreateBlockingCalledFilterTree that =
                (CreateBlockingCalledFilterTree)obj;

            // The instanceof test above makes the cast safe. Equality then rests entirely on the
            // base class comparing the two filter arrays.
            equals = super.equals(that);
        }
        return equals;
    }


    @Override
    public int hashCode()
    {
        // A constant of its own is XORed into the base class's filter hash, so equal requests
        // still hash alike while this type gets its own value.
        return 0x23646263 ^ super.hashCode();
    }


    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("the blocking called filter tree for the synchronization trace");
        result.append(" containing the following ");
        // The count comes from the current filter array, so an empty array yields "containing the
        // following 0 filters:" with whatever the base class appends.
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
