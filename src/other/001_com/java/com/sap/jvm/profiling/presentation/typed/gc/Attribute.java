/*
 * Describes one GC attribute shown as a column: its entry types, its column flags, its localized
 * texts, its optional sub-attributes, its time-series index and the statistic element that backs
 * it.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;

public interface Attribute<T> {
    Class<? extends ProviderEntry> getType();
    Class<? extends ProviderEntry> getBaseType();
    
    int getColumnFlags();

    ProviderEntry getValue(T location);
    
    String getShortDescription(ProfilingSession session);
    String getLongDescription(ProfilingSession session);

    String getColumnName(ProfilingSession session);
    
    boolean hasSubAttributes();
    Attribute<T>[] getSubAttributes(T data);
    
    int getTimeSeriesIndex();
    
    StatisticValueElement getValueElement();
    
    /**
     * By default an attribute is applicable exactly when its backing value element is, so
     * implementations rarely need to override this.
     */
    default boolean isApplicable(ProfilingSession session, GcType gcType, GcEventType eventType) {
        return getValueElement().isApplicable(session, gcType, eventType);
    }
}
