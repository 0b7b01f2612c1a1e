package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.util.List;

/**
 * APIs for accessing GC snapshots.
 */
public interface GcSnapshot extends Snapshot {

  /**
   * Refers to the same type that getProperties() carries.
   */
  public GcType getGcType();

  /**
   * Holds the aggregated counts, durations, GC identifier lists and peak sizes of this snapshot.
   */
  public GcSnapshotProperties getProperties();

  /**
   * Calculate total GC duration
   * 
   * @return total duration of GCs in micro seconds
   */
  public long getDurationTotal();

  /**
   * This is the count counterpart of getDurationTotal, covering full, young and concurrent GCs
   * together.
   */
  public int getNrOfGcsTotal();

  /**
   * Get GC identifier of first recorded GC
   * 
   * @return GC identifier
   */
  public long getFirstGcId();

  /**
   * Get GC identifier of last recorded GC
   * 
   * @return GC identifier
   */
  public long getLastGcId();

  /**
   * Get GC identifiers of all recorded full GCs
   * 
   * @return all GC identifiers of full GCs
   */
  public List<Long> getFullGcIds();

  /**
   * Get GC identifiers of all recorded concurrent GCs
   * 
   * @return all GC identifiers of concurrent GCs
   */
  public List<Long> getConcGcIds();

  /**
   * Get configuration of the snapshot trace
   * 
   * @return GC trace configuration
   */
  public GcTraceConfiguration getTraceConfiguration();

  /**
   * Get GC information for specific GC identifier
   * 
   * @param gcId given identifier
   * @param reporter progress reporter
   * @return GC event
   */
  public GcStatistic getGcInfo(long gcId, ProgressReporter reporter);

  /**
   * Get GC information for array of GC identifier
   * 
   * @param gcIds given identifier array
   * @param reporter progress reporter
   * @return GC array of event
   */
  public GcStatistic[] getGcInfos(long[] gcIds, ProgressReporter reporter);

  /**
   * Get GC informations in certain GC identifier range [minGcId, maxGcId]
   * 
   * @param minGcId minimum GC identifier
   * @param maxGcId maximum GC identifier
   * @param reporter progress reporter
   * @return GC array of event
   */
  public GcStatistic[] getGcInfos(long minGcId, long maxGcId, ProgressReporter reporter);

  /**
   * Get GC statistic accessor
   *
   * @return GC statistic accessor
   */
  public GcStatisticAccessor getGcAccessor();
}
