package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

public final class ThreadDumpConfiguration implements Serializable {

	private static final long serialVersionUID = 6920709983841880359L;

	/**
	 * These defaults stay in effect for the no-argument constructor until a setter or read
	 * replaces them.
	 */
	private int numThreadDumps = 1;
	private long period = 10000;
	private long delay = 0;

	public ThreadDumpConfiguration() {
	}

	public ThreadDumpConfiguration(int numThreadDumps, long period, long delay) {
		super();
		this.numThreadDumps = numThreadDumps;
		this.period = period;
		this.delay = delay;
	}

	/**
	 * The field order and widths must mirror write: int32 count, int64 period, int64 delay, 20
	 * bytes in all. A short stream ends in EOFException, and no partial object is returned.
	 */
	public static ThreadDumpConfiguration read(ResourceReader reader)
		throws EOFException {
		ThreadDumpConfiguration result = new ThreadDumpConfiguration();
		result.setNumThreadDumps(reader.readInt32());
		result.setPeriod(reader.readInt64());
		result.setDelay(reader.readInt64());
		return result;
	}

	/**
	 * Any change to this layout must be matched in read, or peers decode shifted fields.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(numThreadDumps);
		writer.writeInt64(period);
		writer.writeInt64(delay);
	}

	/**
	 * @return the numThreadDumps (Integer.MAX_VALUE is the same as unlimitedDumps)
	 */
	public int getNumThreadDumps() {
		return numThreadDumps;
	}

	/**
	 * @param numThreadDumps the numThreadDumps to set (Integer.MAX_VALUE is the same as unlimitedDumps)
	 */
	public void setNumThreadDumps(int numThreadDumps) {
		this.numThreadDumps = numThreadDumps;
	}

	/**
	 * Integer.MAX_VALUE is the unlimited marker, so a real count of exactly that size cannot be
	 * told apart from unlimited.
	 */
	public boolean unlimitedDumps() {
		return numThreadDumps == Integer.MAX_VALUE;
	}

	public void setUnlimitedDumps() {
		numThreadDumps = Integer.MAX_VALUE;
	}

	/**
	 * @return the period
	 */
	public long getPeriod() {
		return period;
	}

	/**
	 * @param period the period to set
	 */
	public void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * @return the delay
	 */
	public long getDelay() {
		return delay;
	}

	/**
	 * @param delay the delay to set
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}

}
