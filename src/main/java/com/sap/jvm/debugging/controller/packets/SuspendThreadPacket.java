/*
 * Names, by 64-bit identifier, the single thread to be suspended.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * A controller packet.
 *
 */
public interface SuspendThreadPacket extends DebuggingPacket {
	public long getThreadId();
}
