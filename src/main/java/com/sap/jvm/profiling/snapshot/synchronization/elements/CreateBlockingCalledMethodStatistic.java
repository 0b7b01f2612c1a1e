/*
 * Describes a request, carrying no data, for the blocking called method statistic of a
 * synchronization trace. Equality is decided by type alone. The hash comes from the fixed
 * description text, and both reading and writing handle nothing.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledMethodStatistic implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called method statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledMethodStatistic()
    {
        //nothing to do
    }

    /**
     * Consumes nothing from the reader because write emits nothing, so the two stay in step.
     */
    public CreateBlockingCalledMethodStatistic(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCalledMethodStatistic);
    }


    @Override
    public int hashCode()
    {
        // Every instance yields the same hash from the constant string, which is consistent with
        // equals ignoring state.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called method statistic for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
