package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Value that represents a time distribution.
 *
 */
public interface TimeAndDist extends Value<TimeAndDist> {
    /**
     * Returns the time value.
     *
     * @return the time value
     */
    long getTime();

    /**
     * Returns the cpu time value.
     *
     * @return the cpu time value
     */
    long getCpuTime();

    /**
     * Returns the sleeping time value.
     *
     * @return the sleeping time value
     */
    long getSleepingTime();

    /**
     * Gets the distribution of the regular time value.
     *
     * @return the distribution of the regular time value
     */
    TimeDist getTimeDistribution();

    /**
     * Gets the distribution of the cpu time value.
     *
     * @return the distribution of the cpu time value
     */
    TimeDist getCpuTimeDistribution();

    /** {@inheritDoc} */
    @Override
    TimeAndDist getSum(TimeAndDist toAdd);

    /**
     * Writes this value into the given resource.
     *
     * @param writer the <code>ResourceWriter</code> to which this value will be written
     * @throws java.io.IOException if an IO error occurs (e.g. the resource is no longer available)
     */
    void write(ResourceWriter writer) throws IOException;

    /**
     * Returns the maximum of the regular time and the cpu time + the sleeping time.
     *
     * @return the maximum of the times
     */
    long getMaxTime();
}
