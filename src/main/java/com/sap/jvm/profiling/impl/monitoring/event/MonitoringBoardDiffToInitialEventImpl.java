/*
 * Represents a board snapshot as a diff against an initial board. The diff is either read from a
 * packet or computed from a current and an initial board, and the full content is rebuilt on
 * demand by applying the diff to a copy of the initial board. The initial board is shared by
 * reference and never modified here, so one board can back many events. Written packets hold only
 * the timestamp and the raw diff, so the initial board must be supplied again when reading.
 */
package com.sap.jvm.profiling.impl.monitoring.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class MonitoringBoardDiffToInitialEventImpl extends AbstractMonitoringBoardEventImpl implements MonitoringBoardEvent {

	private final byte[] initialBuffer;
	private final byte[] diff;

	/**
	 * Each handler receives the event in array order before it is returned to the caller.
	 */
	public static MonitoringBoardDiffToInitialEventImpl read(ResourceReader reader, byte[] initialBoard, MonitoringEventHandler[] handlers) throws IOException {
		MonitoringBoardDiffToInitialEventImpl result = new MonitoringBoardDiffToInitialEventImpl(reader, initialBoard);

		for (MonitoringEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	public MonitoringBoardDiffToInitialEventImpl(ResourceReader reader, byte[] initialBoard) throws IOException{
		super(reader.readInt64());
		// Everything after the timestamp is the diff; its length is not stored separately.
		diff = reader.readRemainingBytes();
		initialBuffer = initialBoard;
	}

	public MonitoringBoardDiffToInitialEventImpl(long timestamp, byte[] curr, byte[] initial) {
		super(timestamp);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int first_nondiff_pos = 0;
		// first_nondiff_pos is where the decoder's position will stand, so offset counts the
		// unchanged bytes to skip. Example: boards differing only at indices 3 and 4 give {0, 3,
		// x3, x4}. curr must not be longer than initial.
		for(int i=0; i<curr.length; i++) {
			if(curr[i] != initial[i]) {
				// we have a change!
				int offset = i - first_nondiff_pos;
				if(offset > 0) {
					if(offset < 256) {
						bos.write(0);
						bos.write(offset);
					} else if(offset < 65536) {
						bos.write(0);
						bos.write(0);
						bos.write(offset / 256);
						bos.write(offset & 0xFF);
					} else {
						bos.write(0);
						bos.write(0);
						bos.write(0);
						bos.write(offset / 65536);
						bos.write((offset / 256) & 0xFF);
						bos.write(offset & 0xFF);
					}
				}
				// The XOR of two differing bytes is never zero, so it cannot be mistaken for the
				// zero that starts a skip.
				bos.write( curr[i] ^ initial[i] );
				first_nondiff_pos = i+1;
			}
		}
		diff = bos.toByteArray();

		initialBuffer = initial;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITORING_BOARD_CONTENT_EVENT;
	}

	@Override
	public String getPacketName() {
		return "monitoring board diff to initial content event";
	}

	@Override
	public void print(PrintStream stream, boolean includeContent) {
		SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream(stream);
		print(sps, includeContent);
		sps.flush();
	}

	@Override
	public void print(ProfilingPrintStream stream, boolean includeContent) {
		print(stream, includeContent ? applyDiff(diff, initialBuffer.clone()) : null, diff);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		print(stream, false);
	}

	@Override
	public byte[] getContent() {
		// Returns a fresh array on each call; the clone keeps the shared initial board unchanged.
		return applyDiff(diff, initialBuffer.clone());
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 763);
		writer.writeInt64(this.getTimeStamp());
		writer.writeBytes(diff);
		writer.finalizePacket();
	}

}
