package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event describes class statistics of the young generation.
 */
public interface YoungGenClassStatistic extends ProfilingPacket, BasicClassStatistic {

  /**
   * Returns {@code true} if this statistic was generated on full GC.
   *
   * @return true if this statistic comes from a full GC
   */
  public boolean isOnFullGC();

}
