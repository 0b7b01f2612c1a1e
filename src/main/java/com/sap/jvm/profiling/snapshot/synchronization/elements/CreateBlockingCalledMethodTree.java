/*
 * Represents a request, with no fields, for the blocking called method tree of a synchronization
 * trace. Every instance equals every other and hashes to the value of the fixed description. The
 * stream constructor and write neither read nor produce data.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledMethodTree implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called method tree for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledMethodTree()
    {
        //nothing to do
    }


    /**
     * Leaves the reader untouched because write stores nothing, which keeps deserialisation
     * symmetric.
     */
    public CreateBlockingCalledMethodTree(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockingCalledMethodTree);
    }


    @Override
    public int hashCode()
    {
        // Because the description never changes, all instances share one hash, matching type-only
        // equality.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called method tree for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
