/*
 * Read-only view of a packet carrying a host name and an int port.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ConnectPacket extends DebuggingPacket {

	String getHostname();

	int getPort();

}
