/*
 * Records a thread-dump trace: the number of dumps, a quality value, and the
 * ThreadDumpConfiguration carried by its spec. After the shared header, the record holds a version
 * written directly without TAG, two int32 values, and then the configuration in its own serialized
 * form. enable sends a command built from that configuration, and disable sends the matching
 * disable command. duration is kept in memory only and is neither written nor read.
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
	 * Version written by write and expected by read.
	 */
	private static int VERSION = 0;

	public static ThreadDumpTraceImpl read(ResourceReader reader) throws IOException {
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		ProfilingTraceState state = 
			reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
		String name = reader.readString();
		
		// Read unconditionally, because write always emits it without a TAG prefix; the returned
		// value is not used.
		reader.readVersion(VERSION);
		int numThreadDumps = reader.readInt32();
		int quality = reader.readInt32();
		
		// The configuration ends the record, so it must stay last in both read and write.
		ThreadDumpConfiguration config = ThreadDumpConfiguration.read(reader);
		ThreadDumpTraceSpec spec = new ThreadDumpTraceSpec(config);
		
		ThreadDumpTraceImpl retValue = 
			new ThreadDumpTraceImpl(name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setTraceState(state);
		retValue.setNumberThreadDumps(numThreadDumps);
		retValue.setQuality(quality);
		
		return retValue;
	}

	public ThreadDumpTraceImpl(
		String name, ThreadDumpTraceSpec spec, ProfilingSession session) {
		
		super(name, session);
		this.spec = spec;
	}

	@Override
	public ProfilingTraceType getType() {
		return ProfilingTraceType.THREAD_DUMP_TRACE;
	}
	
	@Override
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		
		// Written with writer.writeVersion rather than writeVersion, so read must use
		// reader.readVersion, not the tag-peeking helper.
		writer.writeVersion(VERSION);
		writer.writeInt32(numThreadDumps);
		writer.writeInt32(quality);
		spec.getConfiguration().write(writer);
	}
	
	public ThreadDumpTraceSpec getSpecification() {
		return spec;
	}
	
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		return handler.sendCommand(
			provider.getThreadFactory().createEnableThreadDumpsCommand(spec.getConfiguration()), 
			true);
	}

	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		return handler.sendCommand(
			provider.getThreadFactory().createDisableThreadDumpsCommand(), true);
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
	
	/**
	 * Not persisted, so it is 0 on any instance built by read until setDuration is called.
	 */
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	private ThreadDumpTraceSpec spec;
	private int numThreadDumps;
	private int quality;
	private long duration;
}
