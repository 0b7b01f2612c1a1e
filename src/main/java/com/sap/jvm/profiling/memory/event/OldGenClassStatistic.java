package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event describes class statistics of the old generation.
 *
 */
public interface OldGenClassStatistic extends ProfilingPacket, BasicClassStatistic {

}
