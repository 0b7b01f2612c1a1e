/*
 * Represents a request to disassemble the code of one frame of a thread, given by thread
 * identifier and frame index. The wire form is eight bytes of identifier followed by a four-byte
 * index, twelve bytes in all, and read and write use that order. dispatch routes the packet to the
 * handler overload for by-thread disassembly requests.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A controller packet.
 *
 */
public final class RequestDisassemblyByThreadPacketImpl implements
        RequestDisassemblyByThreadPacket {
    public static RequestDisassemblyByThreadPacketImpl read(DataInputStream in)
            throws IOException {
        return new RequestDisassemblyByThreadPacketImpl(in);
    }

    private RequestDisassemblyByThreadPacketImpl(DataInputStream in)
            throws IOException {
        threadId = in.readLong();
        frameIndex = in.readInt();
    }

    public RequestDisassemblyByThreadPacketImpl(long threadId, int frameIndex) {
        this.threadId = threadId;
        this.frameIndex = frameIndex;
    }

    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.REQUEST_DISASSEMBLY_BY_THREAD_TAG;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeLong(threadId);
        out.writeInt(frameIndex);
    }

    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    Thread identifier             : " + threadId);
        stream.println("    Frame index                   : " + frameIndex);
    }

    public long getThreadId() {
        return threadId;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    @Override
    public int hashCode() {
        // Folds the identifier into 32 bits and XORs in the index. Thread 1 at frame 1 and thread
        // 0 at frame 0 both hash to 0, and equals, which compares both fields, still tells them
        // apart.
        return (int) (threadId ^ (threadId >> 32)) ^ frameIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass())
            return false;
        RequestDisassemblyByThreadPacketImpl other = (RequestDisassemblyByThreadPacketImpl) obj;
        return threadId == other.threadId && frameIndex == other.frameIndex;
    }

    private final long threadId;
    private final int frameIndex;
}
