/*
 * Represents a board change relative to the previous snapshot. The full board can only be rebuilt
 * by a caller that supplies the last board and applies the events in order. The packet holds the
 * timestamp followed by the diff bytes.
 */
package com.sap.jvm.profiling.impl.monitoring.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardDiffEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.io.PrintStream;

public class MonitoringBoardDiffToPrevEventImpl extends AbstractMonitoringBoardEventImpl implements MonitoringBoardDiffEvent {

	private final byte[] diff;

	public MonitoringBoardDiffToPrevEventImpl(ResourceReader reader) throws IOException {
		super(reader.readInt64());
		diff = reader.readRemainingBytes();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITORING_BOARD_DIFFERENCE_EVENT;
	}

	@Override
	public String getPacketName() {
		return "monitoring board diff to previous content event";
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		// Without a previous board, only the header and the diff size can be printed.
		stream.printlnPacketHeader(this);
		stream.formatln("DiffSize    : %d", diff.length);
	}

	@Override
	public final void print(PrintStream stream, byte[] lastBoard) {
		SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream(stream);
		print(sps, lastBoard);
		sps.flush();
	}

	@Override
	public void print(ProfilingPrintStream stream, byte[] lastBoard) {
		// lastBoard is cloned so the caller's copy stays unchanged; it must not be null.
		byte[] board = applyDiff(lastBoard.clone());
		print(stream, board, diff);
	}

	@Override
	public byte[] applyDiff(byte[] board) {
		return applyDiff(diff, board);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 762);
		writer.writeInt64(this.getTimeStamp());
		writer.writeBytes(diff);
		writer.finalizePacket();
	}

}
