/*
 * Read-only view of a packet that carries one long thread identifier.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ResumeThreadPacket extends DebuggingPacket {

	long getThreadId();

}
