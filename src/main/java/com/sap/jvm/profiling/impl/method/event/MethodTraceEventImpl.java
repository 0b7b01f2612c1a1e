/*
 * Reads a method trace packet as a thread index followed by every remaining byte as an opaque
 * payload, and writes it back in the same layout. While reading, it scans the payload two bytes at
 * a time for exit markers and repeat blocks. The counts are added to static counters shared by
 * every instance, and print reports them as running totals.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodTraceEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.util.splitarray.SplitArray8;

import java.io.IOException;

public final class MethodTraceEventImpl extends ProfilingPacketImpl implements MethodTraceEvent {
	private final char threadIndex;
	private final byte[] payload;
	/**
	 * These static totals accumulate across all instances constructed in the JVM; nothing in this
	 * class resets them.
	 */
	private static long exitEvents = 0;
	private static long repParts = 0;
	private static long repCounts = 0;
	
	public MethodTraceEventImpl(ResourceReader in, MappingInformation mapInfo) throws IOException {
		threadIndex = in.readUint16();
		// The payload length is unknown until the stream runs out, so the split array grows one
		// byte per read and is then copied into a fixed array.
		SplitArray8 raw = new SplitArray8();
		int i = 0;
		while (in.hasNext()) {
			raw.resize(i + 1);
			raw.set(i, in.readInt8());
			++i;
		}
		payload = new byte[(int) raw.size()];
		for (i = 0; i < payload.length; ++i) {
			payload[i] = (byte) raw.get(i);
		}
		// Two-byte units: ff ff counts one exit. fe ff starts an 8-byte repeat block whose next
		// two bytes hold a little-endian count. For example, fe ff 03 01 gives 3 + 256*1 = 259.
		for (i = 0; i < payload.length; i += 2) {
			if (payload[i] == (byte) 0xff && payload[i+1] == (byte) 0xff) {
				/* single exit event */
				exitEvents++;
			} else if (payload[i] == (byte) 0xfe && payload[i+1] == (byte) 0xff) {
				/* repeat of 1 or more entry/exit events */
				int count = (payload[i+2] & 0xff) + 256 * (payload[i+3] & 0xff);
				exitEvents += count;
				repParts += 1; 
				repCounts += count;
				// Together with the loop's own step of 2, this skips the whole 8-byte repeat
				// block.
				i += 6;
			}
		}
	}

	@Override
	public void write(PacketResourceWriter out) throws IOException {
		// Writes the header code, then the thread index and the payload, in the order the
		// constructor reads them.
		out.initializePacket((short) 594);
		out.writeUint16(threadIndex);
		out.writeBytes(payload);
		out.finalizePacket();
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.METHOD_TRACE_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream out) {
		// When no repeat block has been seen, repParts is 0 and the average prints as NaN (0.0/0).
		out.println("method trace event (found " + exitEvents + " exit events so far, " +
				repParts + " repetetive parts, " + 1.0 * repCounts / repParts + " counts per rep on average)");
	}

	@Override
	public String getPacketName() {
		return "method trace event";
	}

}
