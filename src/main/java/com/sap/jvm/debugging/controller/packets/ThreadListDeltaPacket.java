/*
 * Extends the thread list with per-index flags that mark threads as new, modified or dead.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ThreadListDeltaPacket extends ThreadListPacket {

	public boolean isThreadNew(int threadIndex);

	public boolean isThreadModified(int threadIndex);

	public boolean isThreadDead(int threadIndex);

}
