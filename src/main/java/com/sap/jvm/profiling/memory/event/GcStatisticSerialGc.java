package com.sap.jvm.profiling.memory.event;

/**
 * Describes the statistic data collected at the end of a GC using the SerialGC GC.
 */
public interface GcStatisticSerialGc extends GcStatistic {

}
