package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcType;

/**
 * Interface for storable elements used in the GcStatisticValue class.
 */
public interface StatisticValueElement {
	/**
	 * Tag naming the column that holds this element's values.
	 */
	String getColumnTag();
	
    /**
     * Check if this statistic element is applicable for the 
     * specified profiling session and the specified GC type.
     */
    boolean isApplicable(ProfilingSession session, GcType gcType);
}
