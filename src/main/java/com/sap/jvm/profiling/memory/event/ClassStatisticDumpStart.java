package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This packet represents the start of a new class statistic dump cycle (trigger via a {@link com.sap.jvm.profiling.memory.command.DumpClassStatisticCommand}).
 */
public interface ClassStatisticDumpStart extends ProfilingPacket {

    /**
     * Returns the trigger name of the class statistic dump cycle.
     *
     * @return  the trigger name
     */
    String getName();

    /**
     * Returns the ticks of the counts of the JVM virtual system timer.
     *
     * @return  the ticks of the counts of the JVM virtual system timer
     */
    long getTimestamp();

    /**
     * Returns the start time in form of the counts of the system timer.
     *
     * @return  the start time in form of the counts of the system timer
     */
    long getStartTime();
}
