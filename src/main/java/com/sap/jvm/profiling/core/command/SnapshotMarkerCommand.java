/*
 * Snapshot marker command that can serialize itself as a JDWP reply packet.
 */
package com.sap.jvm.profiling.core.command;

public interface SnapshotMarkerCommand extends Command {
	/**
	 * Builds the reply bytes for the given trace time.
	 */
	byte[] asJdwpPacketResponse(long traceTime);
}
