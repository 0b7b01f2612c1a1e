package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A simple implementation of a TimeAndDist value.
 *
 */
public class SimpleTimeAndDist implements TimeAndDist {
    /** An empty instance of this class. */
    public static final SimpleTimeAndDist EMPTY = new SimpleTimeAndDist(0, 0, 0, SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);

    /** The version of this class. */
    private static final int VERSION = 0;

    /** The time. */
    private final long time;

    /** The cpu time. */
    private final long cpuTime;

    /** The sleeping time. */
    private final long sleepingTime;

    /** The time distribution. */
    private final SimpleTimeDist timeDistribution;

    /** The cpu time distribution. */
    private final SimpleTimeDist cpuTimeDistribution;

    /**
     * Creates a new instance of this class, which is a copy of the given <code>TimeAndDist</code>.
     *
     * @param toCopy the <code>TimeAndDist</code> which should be copied
     */
    public SimpleTimeAndDist(final TimeAndDist toCopy) {
        // Both distributions are copied into new SimpleTimeDist objects, so the result holds the
        // concrete type whatever TimeDist implementation toCopy returns.
        this(toCopy.getTime(), toCopy.getCpuTime(), toCopy.getSleepingTime(), new SimpleTimeDist(toCopy.getTimeDistribution()), new SimpleTimeDist(
                toCopy.getCpuTimeDistribution()));
    }

    /**
     * Creates a new value containing the given information.
     *
     * @param time the regular time
     * @param cpuTime the cpu time
     * @param sleepingTime the sleeping time
     * @param timeDistribution the distribution of the regular time
     * @param cpuTimeDistribution the distribution of the cpu time
     */
    public SimpleTimeAndDist(final long time, final long cpuTime, final long sleepingTime, final SimpleTimeDist timeDistribution, final SimpleTimeDist cpuTimeDistribution) {
        // The distributions are stored as given, not copied. Sharing them causes no interference
        // because SimpleTimeDist has only final fields and no setters.
        this.time = time;
        this.cpuTime = cpuTime;
        this.sleepingTime = sleepingTime;
        this.timeDistribution = timeDistribution;
        this.cpuTimeDistribution = cpuTimeDistribution;
    }

    /**
     * Creates a new instance of this class by reading the given information from the given <code>ResourceReader</code>.
     *
     * @param reader the resource reader
     * @throws java.io.IOException if any IOError occurs
     */
    public SimpleTimeAndDist(final ResourceReader reader) throws IOException {
        // Reads in the same order as write: the version, the three times, then the wall and cpu
        // distributions. Any reordering silently swaps values.
        reader.readVersion(VERSION, VERSION);
        this.time = reader.readInt64();
        this.cpuTime = reader.readInt64();
        this.sleepingTime = reader.readInt64();
        this.timeDistribution = new SimpleTimeDist(reader);
        this.cpuTimeDistribution = new SimpleTimeDist(reader);
    }

    /** {@inheritDoc} */
    @Override
    public long getTime() {
        return time;
    }

    /** {@inheritDoc} */
    @Override
    public long getCpuTime() {
        return cpuTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getSleepingTime() {
        return sleepingTime;
    }

    /** {@inheritDoc} */
    @Override
    public SimpleTimeDist getTimeDistribution() {
        return timeDistribution;
    }

    /** {@inheritDoc} */
    @Override
    public SimpleTimeDist getCpuTimeDistribution() {
        return cpuTimeDistribution;
    }

    /** {@inheritDoc} */
    @Override
    public SimpleTimeAndDist getSum(final TimeAndDist toAdd) {
        // Adds field by field. toAdd may be any TimeAndDist, and its distributions are folded in
        // through SimpleTimeDist.getSum, which yields new objects.
        return new SimpleTimeAndDist(time + toAdd.getTime(), cpuTime + toAdd.getCpuTime(), sleepingTime + toAdd.getSleepingTime(),
                timeDistribution.getSum(toAdd.getTimeDistribution()), cpuTimeDistribution.getSum(toAdd.getCpuTimeDistribution()));
    }

    /** {@inheritDoc} */
    @Override
    public void write(final ResourceWriter writer) throws IOException {
        // This order defines the stored layout, so a change here needs the same change in the
        // reader constructor.
        writer.writeVersion(VERSION);
        writer.writeInt64(time);
        writer.writeInt64(cpuTime);
        writer.writeInt64(sleepingTime);
        timeDistribution.write(writer);
        cpuTimeDistribution.write(writer);
    }

    /** {@inheritDoc} */
    @Override
    public long getMaxTime() {
        // Sleeping time is added to the larger of wall and cpu time. For example, time 10, cpu 7
        // and sleeping 3 give 13.
        return Math.max(time, cpuTime) + sleepingTime;
    }
}
