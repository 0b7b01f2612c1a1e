/*
 * Immutable TimeAndDist value holding three time totals plus two SimpleTimeDist breakdowns. It can
 * be built from values, copied from another TimeAndDist, or read from a ResourceReader, and write
 * emits its fields in the same order the reader constructor reads them.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class SimpleTimeAndDist implements TimeAndDist {
	
	/**
	 * Shared zero value whose distributions are SimpleTimeDist.EMPTY, which makes it a neutral
	 * starting point for getSum.
	 */
	public static final SimpleTimeAndDist EMPTY = new SimpleTimeAndDist(0, 0, 0, SimpleTimeDist.EMPTY, SimpleTimeDist.EMPTY);
	private static final int VERSION = 0;
	private final long time;
	private final long cpuTime;
	private final long sleepingTime;
	private final SimpleTimeDist timeDistribution;
	private final SimpleTimeDist cpuTimeDistribution;
	
	/**
	 * Rebuilds each distribution as a new SimpleTimeDist from its eleven getters.
	 */
	public SimpleTimeAndDist(TimeAndDist toCopy) {
		this(toCopy.getTime(), 
			 toCopy.getCpuTime(),
			 toCopy.getSleepingTime(),
			 new SimpleTimeDist(toCopy.getTimeDistribution()),
			 new SimpleTimeDist(toCopy.getCpuTimeDistribution()));
	}

	public SimpleTimeAndDist(long time, long cpuTime, long sleepingTime, SimpleTimeDist timeDistribution, SimpleTimeDist cpuTimeDistribution) {
		this.time = time;
		this.cpuTime = cpuTime;
		this.sleepingTime = sleepingTime;
		this.timeDistribution = timeDistribution;
		this.cpuTimeDistribution = cpuTimeDistribution;
	}
	
	/**
	 * Reads in exactly the order write uses: the version, then the time, cpu and sleeping totals,
	 * then the two distributions, each of which has its own version header.
	 */
	public SimpleTimeAndDist(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, VERSION);
		this.time = reader.readInt64();
		this.cpuTime = reader.readInt64();
		this.sleepingTime = reader.readInt64();
		this.timeDistribution = new SimpleTimeDist(reader);
		this.cpuTimeDistribution = new SimpleTimeDist(reader);
	}

	@Override
	public long getTime() {
		return time;
	}
	
	@Override
	public long getCpuTime() {
		return cpuTime;
	}
	
	@Override
	public long getSleepingTime() {
		return sleepingTime;
	}
	
	@Override
	public SimpleTimeDist getTimeDistribution() {
		return timeDistribution;
	}
	
	@Override
	public SimpleTimeDist getCpuTimeDistribution() {
		return cpuTimeDistribution;
	}
	
	/**
	 * Adds the operands field by field into a new object and leaves both unchanged; long sums wrap
	 * silently on overflow.
	 */
	@Override
	public SimpleTimeAndDist getSum(TimeAndDist toAdd) {
		return new SimpleTimeAndDist(
			this.time + toAdd.getTime(),
			this.cpuTime + toAdd.getCpuTime(),
			this.sleepingTime + toAdd.getSleepingTime(),
			this.timeDistribution.getSum(toAdd.getTimeDistribution()),
			this.cpuTimeDistribution.getSum(toAdd.getCpuTimeDistribution()));
	}
	
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt64(this.time);
		writer.writeInt64(this.cpuTime);
		writer.writeInt64(this.sleepingTime);
		this.timeDistribution.write(writer);
		this.cpuTimeDistribution.write(writer);
	}
	
	/**
	 * Example: time 100, cpuTime 120 and sleepingTime 30 give max(100, 120) + 30 = 150.
	 */
	@Override
	public long getMaxTime() {
		return Math.max(this.time, this.cpuTime) + this.sleepingTime;
	}

}
