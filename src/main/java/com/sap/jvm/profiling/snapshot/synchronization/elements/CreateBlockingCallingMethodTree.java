/*
 * Represents a request, holding no state, for the blocking calling method tree of a
 * synchronization trace. getTag names it and toString describes it. equals accepts any instance of
 * this class, and hashCode hashes the constant description. Nothing is read from or written to the
 * stream.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodTree implements ResourceNameElement
{
    // ------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking calling method tree for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    // ------------------ Constructors and Destruction -------------------------
    public CreateBlockingCallingMethodTree()
    {
        // nothing to do
    }


    /**
     * Reads no data because write stores none; keeping both empty keeps serialisation symmetric.
     */
    public CreateBlockingCallingMethodTree(
        ResourceReader resourceReader
        ) throws IOException
    {
        // nothing to do
    }


    // ------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return ( obj instanceof CreateBlockingCallingMethodTree );
    }


    @Override
    public int hashCode()
    {
        // Every instance hashes the same fixed text, so equal instances share a hash code.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking calling method tree for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter
        ) throws IOException
    {
        // nothing to do
    }
}
