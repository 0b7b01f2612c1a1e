/*
 * Wraps native allocation-statistic tracing: start begins tracing, and get and stop fetch the
 * current raw counters as a flat long array. Both get and stop return null when the natives return
 * null. Otherwise they turn the array into a map keyed by group index.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.statistic.allocation;

import com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives;
import com.sap.vmc.core.monitor.statistic.allocation.AllocationStatistic;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class AllocationStatisticTrace extends
    com.sap.vmc.core.monitor.statistic.allocation.AllocationStatisticTrace {

  @Deprecated
  public final static class AllocationStatisticTraceDelegateImpl
      implements
        com.sap.vmc.core.monitor.statistic.allocation.AllocationStatisticTrace.AllocationStatisticTraceDelegate {

    public boolean start() {
      return AllocationStatisticTraceNatives.start();
    }

    public Map<Short, AllocationStatistic> get() {
      final long[] statistic = AllocationStatisticTraceNatives.get();
      if (statistic == null) { return null; }
      return convert(statistic);
    }

    public Map<Short, AllocationStatistic> stop() {
      final long[] statistic = AllocationStatisticTraceNatives.stop();
      if (statistic == null) { return null; }
      return convert(statistic);
    }

    /**
     * Reads the raw array in groups of four longs, and the group index becomes the Short key.
     * Groups whose first value is zero or negative are skipped. For example, a raw array {0,0,0,0,
     * 5,1,2,3} yields only key 1 with values 5,1,2,3. The length is expected to be a multiple of
     * four.
     */
    private Map<Short, AllocationStatistic> convert(long[] rawStatistics) {
      final Map<Short, AllocationStatistic> statistics = new HashMap<Short, AllocationStatistic>();
      for (int i = 0; i < rawStatistics.length; i += 4) {
        if (rawStatistics[i] > 0) {
          final AllocationStatistic statistic =
              new AllocationStatistic(rawStatistics[i], rawStatistics[i + 1],
                  rawStatistics[i + 2], rawStatistics[i + 3]);
          statistics.put((short) (i / 4), statistic);
        }
      }
      return statistics;
    }
  }
}
