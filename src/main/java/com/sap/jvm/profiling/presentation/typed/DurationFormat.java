/*
 * Eight plain enum constants naming duration formats; none carries fields or behavior.
 */
package com.sap.jvm.profiling.presentation.typed;

public enum DurationFormat {
  TOTAL_ADAPITVE,
  BEST_UNIT, 
  GLOBAL_BEST_UNIT, 
  HH_MM_SS, 
  ALWAYS_SECONDS, 
  ALWAYS_MILLISECONDS, 
  ALWAYS_MICROSECONDS, 
  ALWAYS_NANOSECONDS, 
  ;
}
