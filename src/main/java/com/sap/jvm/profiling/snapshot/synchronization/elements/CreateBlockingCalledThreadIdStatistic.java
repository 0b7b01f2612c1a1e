/*
 * Stands for a request, with no parameters, to build the blocking called thread id statistic of a
 * synchronization trace. With no state, equality reduces to the type test and the hash to that of
 * a constant string. Neither the reader constructor nor write touches the stream.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCalledThreadIdStatistic implements ResourceNameElement
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create blocking called thread id statistic for the synchronization trace";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockingCalledThreadIdStatistic()
    {
        // nothing to do
    }


    /**
     * Reads nothing because write writes nothing; if a field is added, both must handle it in the
     * same order.
     */
    public CreateBlockingCalledThreadIdStatistic(
        ResourceReader resourceReader)
        throws IOException
    {
        // nothing to do
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        return ( obj instanceof CreateBlockingCalledThreadIdStatistic );
    }


    @Override
    public int hashCode()
    {
        // The constant description gives all instances one hash, consistent with equals, which
        // never looks at fields.
        return toString().hashCode();
    }


    @Override
    public String toString()
    {
        return "blocking called thread id statistic for the synchronization trace";
    }


    public void write(ResourceWriter resourceWriter)
        throws IOException
    {
        // nothing to do
    }
}
