/*
 * Holds a request, with no state, for the blocking called method statistic by package of a
 * synchronization trace. getTag names the request and toString describes it. Equality checks only
 * the type and hashing uses the constant description. Streaming moves no bytes in either
 * direction.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledMethodStatisticByPackage implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called method statistic by package for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledMethodStatisticByPackage()
    {
        //nothing to do
    }


    /**
     * Ignores the reader, matching write, which writes nothing, so other elements in the stream
     * stay correctly positioned.
     */
    public CreateBlockingCalledMethodStatisticByPackage(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCalledMethodStatisticByPackage);
    }


    @Override
    public int hashCode()
    {
        // Hashes the fixed description, giving every instance the same value in line with the
        // type-only equals.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called method statistic by package name for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
