/*
 * Encodes a request, with no state, for the blocking calling method statistic by class of a
 * synchronization trace. getTag identifies it and toString describes it. Equality rests only on
 * the type and hashing on a constant string, while streaming reads and writes nothing.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByClass
implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking calling method statistic by class for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCallingMethodStatisticByClass()
    {
        //nothing to do
    }


    /**
     * Ignores the reader because write stores no data; both must stay in step so the following
     * stream content lines up.
     */
    public CreateBlockingCallingMethodStatisticByClass(
        ResourceReader resourceReader
        ) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCallingMethodStatisticByClass);
    }


    @Override
    public int hashCode()
    {
        // One hash for all instances, from the constant description, keeps hashCode consistent
        // with equals.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking calling method statistic by class for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter
        ) throws IOException
    {
        //nothing to do
    }
}
