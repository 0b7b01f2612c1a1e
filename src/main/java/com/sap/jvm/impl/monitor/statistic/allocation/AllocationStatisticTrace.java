/*
 * Turns the native allocation-statistic trace into maps keyed by tag. start, get, getWithoutGC and
 * stop each call AllocationStatisticTraceNatives; every flat long array they return goes through
 * convert, and a null array is passed on as null. getTagsForObjects has the natives fill one tag
 * for each given object.
 */
package com.sap.jvm.impl.monitor.statistic.allocation;

import com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives;
import com.sap.jvm.monitor.statistic.allocation.AllocationStatistic;

import java.util.HashMap;
import java.util.Map;

public final class AllocationStatisticTrace extends com.sap.jvm.monitor.statistic.allocation.AllocationStatisticTrace {
  
  public static final class AllocationStatisticTraceDelegateImpl implements 
      AllocationStatisticTraceDelegate {
    
    public boolean start() {
      return AllocationStatisticTraceNatives.start();
    }
    
    public Map<Short, AllocationStatistic> get() {
      long[] rawStatistics = AllocationStatisticTraceNatives.get();
      if (rawStatistics == null) {
        return null; 
      } else {
        return convert(rawStatistics);
      }
    }
    
    public Map<Short, AllocationStatistic> getWithoutGC() {
      long[] rawStatistics = AllocationStatisticTraceNatives.getWithoutGC();
      if (rawStatistics == null) {
        return null; 
      } else {
        return convert(rawStatistics);
      }
    }
    
    public short[] getTagsForObjects(Object[] objects) {
      if (objects == null) {
        return null; 
      } else {
        short[] tags = new short[objects.length];
        // The natives fill the tags array in place, at the same positions as the objects; if they
        // report failure, the array is dropped and null is returned.
        if (AllocationStatisticTraceNatives.getTagsForObjects(objects, tags)) {
          return tags; 
        } else {
          return null;
        }
      }
    }
    
    public Map<Short, AllocationStatistic> stop() {
      long[] rawStatistics = AllocationStatisticTraceNatives.stop();
      if (rawStatistics == null) {
        return null;
      } else {
        return convert(rawStatistics);
      }
    }
    
    private Map<Short, AllocationStatistic> convert(long[] rawStatistics) {
      HashMap<Short, AllocationStatistic> statistics = new HashMap<Short, AllocationStatistic>();
      // The raw array holds four longs per tag, and the tag is the group's position; for example,
      // indices 8 to 11 describe tag 2.
      for (int i = 0; i < rawStatistics.length; i += 4) {
        // Groups whose first value is zero or less are skipped, so the map holds only tags whose
        // first value is positive.
        if (rawStatistics[i] > 0) {
          AllocationStatistic item = 
            new AllocationStatistic(rawStatistics[i], rawStatistics[i+1], rawStatistics[i+2], rawStatistics[i+3]);
          statistics.put((short) (i / 4), item);
        }
      }
      return statistics;
    }
  }
}
