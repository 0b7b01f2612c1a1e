/*
 * Represents a request, with no state, for the blocked thread name statistic of a synchronization
 * trace. getTag supplies the identifying tag and toString a readable description. Equality depends
 * only on the type, so null or any other class compares unequal.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedThreadNameStatistic implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocked thread name statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockedThreadNameStatistic()
    {
        //nothing to do
    }

    /**
     * The reader is left untouched because write stores no data; the two must stay symmetric.
     */
    public CreateBlockedThreadNameStatistic(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockedThreadNameStatistic);
    }


    @Override
    public int hashCode()
    {
        // Derived from the constant description, so all instances share one hash code, which
        // matches the type-only equals.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocked thread name statistic for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
