/*
 * Names a thread by identifier plus a frame index within it.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * A controller packet.
 *
 */
public interface ThreadListSelectPacket extends DebuggingPacket {
	public long getThreadId ();
	public int getFrameIndex ();
}
