/*
 * Stands for a request, with no parameters, to build the blocked thread id statistic of a
 * synchronization trace. With no fields, every instance equals every other one. hashCode comes
 * from the constant toString text, which keeps it consistent with equals.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedThreadIdStatistic implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocked thread id statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockedThreadIdStatistic()
    {
        //nothing to do
    }

    public CreateBlockedThreadIdStatistic(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockedThreadIdStatistic);
    }


    @Override
    public int hashCode()
    {
        // Hashing the fixed description gives all instances the same value, which equals requires
        // because it ignores state.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocked thread id statistic for the synchronization trace";
    }


    /**
     * Nothing is written, so the reader constructor must go on reading nothing for a stream to
     * round-trip.
     */
    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
