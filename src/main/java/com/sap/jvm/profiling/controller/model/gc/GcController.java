/*
 * Declares read access to garbage-collection records keyed by long ids. It exposes the first and
 * last id, the selected ids, the full and concurrent subsets, statistics for one id and the
 * collector type. Creating a snapshot reports progress and may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;

import java.io.IOException;
import java.util.List;

/**
 * Each GC subinterface shown passes its own type as T.
 */
public interface GcController<T extends ResourceController<?>> extends Resource
{
    public long[] getSelectedGcIds();
    public GcStatistic getGcInformation( long gcId );
    public long getFirstGcId();
    public long getLastGcId();
    public List<Long> getFullGcIds();
    public List<Long> getConcGcIds();
    public GcType getGcType();
    
    public void createSnapshot( ProgressReporter progress )
        throws IOException;
}
