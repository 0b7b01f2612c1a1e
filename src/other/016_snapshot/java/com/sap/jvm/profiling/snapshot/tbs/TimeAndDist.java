/*
 * Declares a sampled time value holding wall, CPU and sleeping time, two time distributions, a
 * maximum time, summing with another value and serialisation.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public interface TimeAndDist extends Value<TimeAndDist> {
    long getTime();
    long getCpuTime();
    long getSleepingTime();
    TimeDist getTimeDistribution();
    TimeDist getCpuTimeDistribution();
    TimeAndDist getSum(TimeAndDist next);
    void write(ResourceWriter rw) throws IOException;
    long getMaxTime();
}
