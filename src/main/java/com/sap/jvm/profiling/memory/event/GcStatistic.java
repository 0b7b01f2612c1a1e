package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Describes the statistic data collected at the end of a GC.
 * <p>
 * The statistic data of a full GC ({@link #isFullGc()}) are different from the data of a 
 * minor GC.
 * </p>
 */
public interface GcStatistic extends ProfilingPacket, GcStatisticBase {

}
