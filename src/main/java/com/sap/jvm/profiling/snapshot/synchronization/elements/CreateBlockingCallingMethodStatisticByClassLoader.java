/*
 * Carries a request, holding no data, for the blocking calling method statistic by class loader of
 * a synchronization trace. All instances are equal because equals checks only the type. hashCode
 * hashes the fixed description, and the stream constructor and write transfer no bytes.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByClassLoader
implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking calling method statistic by class loader for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCallingMethodStatisticByClassLoader()
    {
        //nothing to do
    }


    /**
     * Reads nothing, mirroring write; any field added later must be read here in the same order
     * write stores it.
     */
    public CreateBlockingCallingMethodStatisticByClassLoader(
        ResourceReader resourceReader
        ) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCallingMethodStatisticByClassLoader);
    }


    @Override
    public int hashCode()
    {
        // Hashing the constant text gives every instance the same value, consistent with the
        // class-only equals.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking calling method statistic by class loader for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter
        ) throws IOException
    {
        //nothing to do
    }
}
