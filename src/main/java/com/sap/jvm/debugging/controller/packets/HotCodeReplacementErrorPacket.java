/*
 * Read-only view of a packet carrying a single message string.
 */
package com.sap.jvm.debugging.controller.packets;

public interface HotCodeReplacementErrorPacket extends DebuggingPacket {

	String getMessage();

}
