/*
 * Represents the first full board snapshot, which later diff events build on. It reads the board
 * from a packet or wraps a given array, shows it on request, and writes it back as timestamp,
 * length and board bytes. The buffer is held by reference, so getContent hands out the same array
 * the event was built from.
 */
package com.sap.jvm.profiling.impl.monitoring.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.io.PrintStream;

public class MonitoringBoardInitialEventImpl extends AbstractMonitoringBoardEventImpl implements MonitoringBoardEvent {

	private final byte[] buffer;

	/**
	 * Each handler receives the event in array order before it is returned.
	 */
	public static MonitoringBoardInitialEventImpl read(ResourceReader reader, MonitoringEventHandler[] handlers) throws IOException {
		MonitoringBoardInitialEventImpl result = new MonitoringBoardInitialEventImpl(reader);

		for (MonitoringEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	public MonitoringBoardInitialEventImpl(ResourceReader reader) throws IOException{
		super(reader.readInt64());
		// The length prefix sizes the buffer, so the packet must hold at least that many bytes
		// after it.
		int boardSize = reader.readInt32();
		buffer = new byte[boardSize];
		reader.readBytes(buffer);
	}

	public MonitoringBoardInitialEventImpl(byte[] board, long timestamp) throws IOException{
		super(timestamp);
		this.buffer = board;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITORING_BOARD_CONTENT_EVENT;
	}

	@Override
	public String getPacketName() {
		return "monitoring board initial content event";
	}

	@Override
	public void print(PrintStream stream, boolean includeContent) {
		SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream(stream);
		print(sps, includeContent);
		sps.flush();
	}

	@Override
	public void print(ProfilingPrintStream stream, boolean includeContent) {
		// An initial board has no diff, so only BoardSize can appear among the sizes.
		print(stream, includeContent ? buffer : null, null);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		print(stream, false);
	}

	@Override
	public byte[] getContent() {
		// Returns the internal array, so changing it changes this event's content.
		return buffer;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 761);
		writer.writeInt64(this.getTimeStamp());
		// The length goes before the bytes so that the reading constructor can size its buffer.
		writer.writeInt32(buffer.length);
		// the board is written in chunks of at most 32768 bytes
		int left = buffer.length;
		int off = 0;
		while (left > 0) {
			int toWrite = Math.min(left, 32768);
			writer.writeBytes(buffer, off, toWrite);
			off += toWrite;
			left -= toWrite;
		}
		writer.finalizePacket();
	}

}
