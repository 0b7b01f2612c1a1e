package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;

/**
 * A snapshot of one GC trace. Durations, maxima and counts are split into full, young and
 * concurrent kinds, and the statistics of single GCs can be fetched by an id list or by a
 * half-open id range.
 */
public interface GcSnapshot extends Snapshot {

    /**
     * @return the {@link com.sap.jvm.profiling.memory.event.GcType type of this gc snapshot}
     */
    GcType getGcType();

    /**
     * @return the total duration of all gcs in this trace
     */
    long getDurationTotal();

    /**
     * @return the fullgc gc duration
     */
    long getDurationFull();

    /**
     * @return the young gc duration
     */
    long getDurationYoung();

    /**
     * @return the duration of the concurrent gc phases;
     */
    long getDurationConc();


    /**
     * @return The maximum duration of all gcs in this trace (total value)
     */
    long getMaxDurationTotal();
    /**
     * @return The maximum duration of all full gcs in this trace
     */
    long getMaxDurationFull();
    /**
     * @return The maximum duration of all young gcs in this trace
     */
    long getMaxDurationYoung();
    /**
     * @return The maximum duration of all concurrent gcs in this trace
     */
    long getMaxDurationConc();

    /**
     * @return The total number of gcs in this trace
     */
    long getNrOfGcsTotal();
    /**
     * @return The total number of full gcs in this trace
     */
    long getNrOfGcsFull();
    /**
     * @return The total number of young gcs in this trace
     */
    long getNrOfGcsYoung();
    /**
     * @return The total number of concurrent gcs in this trace
     */
    long getNrOfGcsConc();

    /**
     * @return the id of the gc with the lowest id
     */
    long getFirstGcId();

    /**
     * @return the id of the gc with the highest id
     */
    long getLastGcId();

    /**
     * Returns the {@link com.sap.jvm.profiling.memory.command.GcTraceConfiguration} of this gc trace.
     *
     * @return the configuration of this gc trace
     */
    GcTraceConfiguration getTraceConfiguration();

    /**
     * Returns an array of {@link GcStatistic}s according to the ids specified.
     *
     * @param gcIds
     *            to compile the array of {@link GcStatistic}s
     * @param reporter
     *            a progress reporter (can be null)
     *
     * @return an array of {@link GcStatistic}
     */
    GcStatistic[] getGcInfos(long[] gcIds, ProgressReporter reporter);

    /**
     * Returns an array of {@link GcStatistic}s for the given id range
     *
     * @param fromGcId
     *            the start id
     * @param toGcid
     *            the end id (exclusive: to-from = number of ids)
     * @param reporter
     *            a progress reporter (can be null)
     *
     * @return an array of {@link GcStatistic}
     */
    GcStatistic[] getGcInfos(long fromGcId, long toGcid, ProgressReporter reporter);

}
