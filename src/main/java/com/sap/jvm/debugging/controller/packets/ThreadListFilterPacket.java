/*
 * Flags for showing running system threads and for sending only deltas.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ThreadListFilterPacket extends DebuggingPacket {

	public boolean showRunningSystemThreads();

	public boolean sendOnlyDeltas();

}
