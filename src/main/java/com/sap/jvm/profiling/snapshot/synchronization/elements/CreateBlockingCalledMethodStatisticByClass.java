/*
 * Models a request, holding no fields, for the blocking called method statistic grouped by class
 * in a synchronization trace. Instances are interchangeable: equals tests only the type and
 * hashCode hashes a constant description. Serialising writes no data, and the stream constructor
 * reads none.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledMethodStatisticByClass implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called method statistic by class for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledMethodStatisticByClass()
    {
        //nothing to do
    }

    /**
     * Takes a reader but reads nothing, mirroring write; a field added later must be read here in
     * the order write stores it.
     */
    public CreateBlockingCalledMethodStatisticByClass(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return ( obj instanceof CreateBlockingCalledMethodStatisticByClass);
    }


    @Override
    public int hashCode()
    {
        // A constant text gives one shared hash for all instances, which equals needs because it
        // compares only types.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called method statistic by class for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
