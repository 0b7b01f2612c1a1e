/*
 * Represents a request, with no state, to build the blocked reentrant lock statistic of a
 * synchronization trace. Equality checks only the type and the hash comes from a fixed string, so
 * any two instances are equal and share one hash.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockedReentrantLockStatistic implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocked reentrant lock statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockedReentrantLockStatistic()
    {
        //nothing to do
    }

    /**
     * Reads nothing from the reader, which matches write writing nothing. If a field is ever
     * added, both must change together and keep the same order.
     */
    public CreateBlockedReentrantLockStatistic(ResourceReader resourceReader) throws IOException
    {
        //nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof CreateBlockedReentrantLockStatistic);
    }


    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocked reentrant lock statistic for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter) throws IOException
    {
        //nothing to do
    }
}
