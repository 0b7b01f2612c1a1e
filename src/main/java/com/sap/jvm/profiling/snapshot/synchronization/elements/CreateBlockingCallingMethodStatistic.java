/*
 * Models a request, holding no fields, for the blocking calling method statistic of a
 * synchronization trace. Instances compare equal by type alone, and the hash is that of a constant
 * description. Writing stores nothing, and the reader constructor consumes nothing.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatistic
implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking calling method statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCallingMethodStatistic()
    {
        //nothing to do
    }

    /**
     * Consumes nothing from the reader, matching write; adding a field would require reading it
     * here in write's order.
     */
    public CreateBlockingCallingMethodStatistic(
        ResourceReader resourceReader
        ) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCallingMethodStatistic);
    }


    @Override
    public int hashCode()
    {
        // Derived from the unchanging description, so all instances hash alike, as type-only
        // equality demands.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking calling method statistic for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter
        ) throws IOException
    {
        //nothing to do
    }
}
