/*
 * Read-only view of a request that names a thread and a frame index and carries two include flags.
 */
package com.sap.jvm.debugging.controller.packets;

public interface RequestDisassemblyByThreadPacket extends DebuggingPacket {

	long getThreadId();

	int getFrameIndex();

	boolean includeDisassembly();

	boolean includeDecompiledCode();

}
