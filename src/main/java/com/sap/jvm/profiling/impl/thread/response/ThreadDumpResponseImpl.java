/*
 * Parses a thread dump response from a ResourceReader, hands the finished object to each given
 * handler, and can print it or write it back as a packet. The superclass reads the common response
 * fields first and the dump body follows on the same stream, so write has to emit them in that
 * same order.
 */
package com.sap.jvm.profiling.impl.thread.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.response.ThreadDumpResponse;

import java.io.IOException;

public final class ThreadDumpResponseImpl extends ResponseImpl implements ThreadDumpResponse {

	
	private final ThreadDump threadDump;
	
	
	private ThreadDumpResponseImpl(ResourceReader in) throws IOException {
		super("thread dump response", in);
		this.threadDump = new ThreadDumpImpl(in);
	}
	
	/**
	 * Handlers run in array order, and only after the response has been fully read; an empty array
	 * just returns the response.
	 */
	public static ThreadDumpResponseImpl read(ResourceReader in, ThreadDumpEventHandler[] handler) throws IOException {
		ThreadDumpResponseImpl response = new ThreadDumpResponseImpl(in);
		for (ThreadDumpEventHandler eventHandler: handler) {
			eventHandler.handle(response);
		}
		return response;
	}
	
	public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_DUMP_RESPONSE;
	}

	public void print(ProfilingPrintStream out) {
		out.printlnResponseHeader(this);
		threadDump.print(out);
	}

	/**
	 * The packet is opened before any field is written and finalized last, and the base fields
	 * from writeInternal come before the dump body, matching the order the constructor reads them.
	 */
	@Override
	public void write(PacketResourceWriter out) throws IOException {
		// packet type id of the thread dump response
		out.initializePacket((short) 1063);
		writeInternal(out);
		threadDump.write(out);
		out.finalizePacket();
	}

	public ThreadDump getThreadDump() {
		return threadDump;
	}

}
