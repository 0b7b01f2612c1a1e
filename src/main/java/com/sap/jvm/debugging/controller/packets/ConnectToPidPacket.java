/*
 * Read-only view of a packet carrying a single int process identifier.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ConnectToPidPacket extends DebuggingPacket {

	int getPid();

}
