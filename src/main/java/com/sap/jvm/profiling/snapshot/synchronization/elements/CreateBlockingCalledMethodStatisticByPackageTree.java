/*
 * Carries a request, holding no data, for the blocking called method statistic by package tree of
 * a synchronization trace. Identity is by type only: equals needs an instance of this class, and
 * hashCode hashes a constant string. Reading from and writing to a resource stream transfer
 * nothing.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledMethodStatisticByPackageTree implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called method statistic by package tree for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledMethodStatisticByPackageTree()
    {
        //nothing to do
    }



    /**
     * Reads no data, in step with write producing none; any future field must be added to both in
     * the same order.
     */
    public CreateBlockingCalledMethodStatisticByPackageTree(
        ResourceReader resourceReader)
        throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCalledMethodStatisticByPackageTree);
    }


    @Override
    public int hashCode()
    {
        // A single hash for all instances, taken from the constant description, is consistent with
        // equals ignoring fields.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called method statistic by package tree for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
