/*
 * Receiver for GC statistic output, with overloads for the response to enabling, the response to
 * disabling, and each statistic.
 */
package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;

public interface GcEventHandler {

  void handle(EnableGcStatisticResponse enableGcStatisticResponse);
  
  void handle(DisableGcStatisticResponse disableGcStatisticResponse);
  
  void handle(GcStatistic gcStatistic);
}
