/*
 * Totals getNrOfObjects over class indices 0 to getNrOfClasses minus one. For example, counts of 3
 * and 5 give 8, and zero classes give 0.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.memory.event.BasicClassStatistic;

public class BasicClassStatisticHelperImpl {

  public static long getObjectCount(BasicClassStatistic ev) {
    long result = 0L;
    int classCount = ev.getNrOfClasses();
    for(int i = 0; i < classCount; ++i) {
      result += ev.getNrOfObjects(i);
    }
    return result;
  }

}
