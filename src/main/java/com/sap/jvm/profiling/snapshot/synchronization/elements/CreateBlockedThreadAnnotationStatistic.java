/*
 * Requests the blocked thread annotation statistic of a synchronization trace for one annotation
 * slot. All state lives in the annotation statistic base class. Only the tag and the display text
 * are defined here; equality, hashing and persistence are inherited.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

public final class CreateBlockedThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase
{
    //------------------ constants --------------------------------------------
    private static final String TAG =
        "create synchronization blocked thread annotation statistic";

    public String getTag() {
        return TAG;
    }


    //------------------ Constructors and Destruction -------------------------
    public CreateBlockedThreadAnnotationStatistic(int slot)
    {
        super(slot);
    }


    /**
     * Rebuilds the request from a stream by letting the base class read its stored data.
     */
    public CreateBlockedThreadAnnotationStatistic(ResourceReader resourceReader)
    throws IOException
    {
        super(resourceReader);
    }


    //------------------ Methods ----------------------------------------------
    @Override
    public String toString()
    {
        return "blocked thread annotation statistic for the synchronization trace";
    }
}
