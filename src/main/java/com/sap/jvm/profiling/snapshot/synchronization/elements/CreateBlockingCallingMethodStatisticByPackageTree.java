/*
 * Holds a request, without parameters, for the blocking calling method statistic by package tree
 * of a synchronization trace. Being stateless, any two instances are equal and hash to the value
 * of the constant description. Reading and writing through the resource stream handle no data.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByPackageTree
implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking calling method statistic by package tree for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCallingMethodStatisticByPackageTree()
    {
        //nothing to do
    }


    /**
     * Consumes nothing from the reader, in step with write; a new field would have to be added to
     * both in the same order.
     */
    public CreateBlockingCallingMethodStatisticByPackageTree(
        ResourceReader resourceReader
        ) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCallingMethodStatisticByPackageTree);
    }


    @Override
    public int hashCode()
    {
        // The unchanging description yields one hash for all instances, consistent with equality
        // by type only.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking calling method statistic by package tree for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter
        ) throws IOException
    {
        //nothing to do
    }
}
