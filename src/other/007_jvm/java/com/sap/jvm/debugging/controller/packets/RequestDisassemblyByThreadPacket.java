/*
 * Names a thread and a frame index whose code is to be disassembled.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * A controller packet.
 *
 */
public interface RequestDisassemblyByThreadPacket extends DebuggingPacket {
    public long getThreadId();

    public int getFrameIndex();
}
