/*
 * Describes a request, with no fields, for the blocking calling method statistic by package of a
 * synchronization trace. Equality is a type test and the hash comes from the fixed description, so
 * instances are interchangeable. The reader constructor and write move no data.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByPackage
implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking calling method statistic by package for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCallingMethodStatisticByPackage()
    {
        //nothing to do
    }


    /**
     * Leaves the reader as it is because write writes nothing, which keeps later stream content
     * correctly aligned.
     */
    public CreateBlockingCallingMethodStatisticByPackage(
        ResourceReader resourceReader
        ) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCallingMethodStatisticByPackage);
    }


    @Override
    public int hashCode()
    {
        // All instances share the hash of the constant description, matching equals, which ignores
        // any state.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking calling method statistic by package for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter
        ) throws IOException
    {
        //nothing to do
    }
}
