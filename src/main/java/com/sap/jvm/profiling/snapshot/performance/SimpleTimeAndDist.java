/*
 * Holds an immutable set of wall, CPU and sleeping times plus a time distribution and a CPU time
 * distribution. It serialises them as a version followed by three int64 values and the two
 * distributions. getSum returns a new instance and leaves this one unchanged, so the shared EMPTY
 * instance is never altered.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/** simple implementation of the TimeAndDist interface */
public class SimpleTimeAndDist implements TimeAndDist {
  /**
   * All three times are zero and both distributions are the empty ones, which makes it a starting
   * value when adding up with getSum.
   */
  public static final SimpleTimeAndDist EMPTY = new SimpleTimeAndDist(0L, 0L, 0L, SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);
  
  /**
   * Written ahead of the fields, and passed to readVersion as both bounds when reading.
   */
  private static final int VERSION = 0;
  private final long time;
  private final long cpuTime;
  private final long sleepingTime;
  private final SimpleTimeDist timeDistribution;
  private final SimpleTimeDist cpuTimeDistribution;
  
  /** copy the given timeAndDist to a SimpleTimeAndDist */
  public SimpleTimeAndDist(TimeAndDist toCopy) {
    // Wraps each distribution in a new SimpleTimeDist so the copy holds SimpleTimeDist even when
    // the source returns another implementation.
    this(toCopy.getTime(), toCopy.getCpuTime(), toCopy.getSleepingTime(), new SimpleTimeDist(toCopy.getTimeDistribution()), new SimpleTimeDist(toCopy.getCpuTimeDistribution()));
  }
  
  /** create a SimpleTimeAndDist with the given data */
  public SimpleTimeAndDist(long time, long cpuTime, long sleepingTime, SimpleTimeDist timeDistribution, SimpleTimeDist cpuTimeDistribution) {
    this.time = time;
    this.cpuTime = cpuTime;
    this.sleepingTime = sleepingTime;
    this.timeDistribution = timeDistribution;
    this.cpuTimeDistribution = cpuTimeDistribution;
  }

  /** read a SimpleTimeAndDist */
  public SimpleTimeAndDist(ResourceReader reader) throws IOException {
    // The order must mirror write: version, time, cpuTime, sleepingTime, time distribution, then
    // CPU time distribution.
    reader.readVersion(VERSION, VERSION);
    time = reader.readInt64();
    cpuTime = reader.readInt64();
    sleepingTime = reader.readInt64();
    timeDistribution = new SimpleTimeDist(reader);
    cpuTimeDistribution = new SimpleTimeDist(reader);
  }
  
  public long getTime() {
    return time;
  }

  public long getCpuTime() {
    return cpuTime;
  }
  
  public long getSleepingTime() {
    return sleepingTime;
  }

  public SimpleTimeDist getTimeDistribution() {
    return timeDistribution;
  }

  public SimpleTimeDist getCpuTimeDistribution() {
    return cpuTimeDistribution;
  }

  public SimpleTimeAndDist getSum(TimeAndDist toAdd) {
    // Adds field by field into a new object, and each distribution is summed through its own
    // getSum.
    return new SimpleTimeAndDist(this.time + toAdd.getTime(), this.cpuTime + toAdd.getCpuTime(), this.sleepingTime + toAdd.getSleepingTime(), this.timeDistribution.getSum(toAdd.getTimeDistribution()), this.cpuTimeDistribution.getSum(toAdd.getCpuTimeDistribution()));
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt64(this.time);
    writer.writeInt64(this.cpuTime);
    writer.writeInt64(this.sleepingTime);
    this.timeDistribution.write(writer);
    this.cpuTimeDistribution.write(writer);
  }

  public long getMaxTime() {
    // Example: time 10, cpuTime 7 and sleepingTime 3 give max(10, 7) + 3 = 13.
    return Math.max(time, cpuTime) + sleepingTime;
  }
}
