/*
 * Read-only view of a packet carrying an int exit code.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ExitVmPacket extends DebuggingPacket {

	int getExitCode();

}
