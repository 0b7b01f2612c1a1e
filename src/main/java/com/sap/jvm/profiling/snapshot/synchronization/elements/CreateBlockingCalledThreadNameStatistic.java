/*
 * Represents a request, without state, for the blocking called thread name statistic of a
 * synchronization trace. Any instance equals any other, and null or other types are unequal.
 * hashCode hashes the fixed description, and serialising carries no payload in either direction.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledThreadNameStatistic implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called thread name statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledThreadNameStatistic()
    {
        // nothing to do
    }


    /**
     * The reader is ignored since write emits no data, keeping reading and writing symmetric.
     */
    public CreateBlockingCalledThreadNameStatistic(
        ResourceReader resourceReader) throws IOException
    {
        // nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return ( obj instanceof CreateBlockingCalledThreadNameStatistic );
    }


    @Override
    public int hashCode()
    {
        // Every instance hashes the same constant text, so equal objects always share a hash code.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called thread name statistic for the synchronization trace";
    }


    public void write(
        ResourceWriter resourceWriter)
        throws IOException
    {
        // nothing to do
    }

}
