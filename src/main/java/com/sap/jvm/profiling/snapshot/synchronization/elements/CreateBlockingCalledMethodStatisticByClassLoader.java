/*
 * Encodes a request, with no parameters, for the blocking called method statistic by class loader
 * of a synchronization trace. It carries no state, so any two instances are equal. The hash is
 * derived from the fixed toString text, and both the reader constructor and write leave the stream
 * untouched.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledMethodStatisticByClassLoader implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called method statistic by class loader for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledMethodStatisticByClassLoader()
    {
        //nothing to do
    }

    /**
     * Nothing is read here because write stores nothing; keeping both empty keeps stream positions
     * aligned.
     */
    public CreateBlockingCalledMethodStatisticByClassLoader(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCalledMethodStatisticByClassLoader);
    }


    @Override
    public int hashCode()
    {
        // All instances return the hash of the same constant string, which matches equals
        // comparing only the class.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called method statistic by class loader for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
