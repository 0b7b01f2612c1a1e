/*
 * Models a thread-dump profiling trace: a ThreadDumpTraceSpec whose configuration is both
 * serialized and sent to the remote side, plus counters for dumps taken, quality and duration. The
 * static read rebuilds an instance from a ResourceReader in the order that the inherited header
 * and write produce, then applies the header values through setters. enable and disable turn the
 * spec into thread-factory commands, send them through a RemoteConnectionHandler and return its
 * Response.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTrace;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

import java.io.IOException;

public class ThreadDumpTraceImpl extends ProfilingTraceImpl implements ThreadDumpTrace {

	/**
	 * Format version written before the thread-dump fields and passed to readVersion on load; it
	 * is static and non-final, so all instances share one value.
	 */
	private static int VERSION = 0;
	
	private ThreadDumpTraceSpec spec;
	private int numThreadDumps;
	private int quality;
	private long duration;
	
	/**
	 * Field order must mirror the write path: common header (start bookmark, a flag with an
	 * optional end bookmark, two timestamps, state flag, name), then version, dump count, quality
	 * and configuration. Reading out of order would misalign every later field.
	 */
	public static ThreadDumpTraceImpl read(final ResourceReader reader) throws IOException {
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		// Stays null when the flag is false, so a trace saved without an end bookmark is restored
		// with a null one.
		Bookmark endBookmark = null;
		if(endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		// The state is stored as one boolean: true maps to ENABLED, false to DISABLED.
		ProfilingTraceState state =  reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
		String name = reader.readString();
		reader.readVersion(VERSION);
		int numThreadDumps = reader.readInt32();
		int quality = reader.readInt32();
		ThreadDumpConfiguration config = ThreadDumpConfiguration.read(reader);
		ThreadDumpTraceSpec spec = new ThreadDumpTraceSpec(config);
		ThreadDumpTraceImpl retValue = new ThreadDumpTraceImpl(name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setTraceState(state);
		retValue.setNumberThreadDumps(numThreadDumps);
		retValue.setQuality(quality);
		return retValue;
	}
	
	public ThreadDumpTraceImpl(String name, ThreadDumpTraceSpec spec, ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.THREAD_DUMP_TRACE;
	}

	/**
	 * duration is neither written here nor read back, so a trace restored through read reports a
	 * duration of 0.
	 */
	public void write(final ResourceWriter writer) throws IOException {
		super.write(writer);
		writer.writeVersion(VERSION);
		writer.writeInt32(this.numThreadDumps);
		writer.writeInt32(this.quality);
		this.spec.getConfiguration().write(writer);
	}
	
	public ThreadDumpTraceSpec getSpecification() {
		return this.spec;
	}
	
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		return handler.sendCommand(provider.getThreadFactory().createEnableThreadDumpsCommand(this.spec.getConfiguration()), true);
	}
	
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		return handler.sendCommand(provider.getThreadFactory().createDisableThreadDumpsCommand(), true);
	}
	
	public int getNumberThreadDumps() {
		return numThreadDumps;
	}

	public void setNumberThreadDumps(int numThreadDumps) {
		this.numThreadDumps = numThreadDumps;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
