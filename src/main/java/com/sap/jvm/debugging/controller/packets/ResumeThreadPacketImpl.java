/*
 * Represents a request to resume one thread, carrying only its 64-bit identifier. read and write
 * use the same eight big-endian bytes and must stay in step. dispatch routes the packet to the
 * handler overload for resume packets, and equality and hashing rest on the identifier alone.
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
public final class ResumeThreadPacketImpl implements ResumeThreadPacket {
    public static ResumeThreadPacketImpl read (DataInputStream in) throws IOException {
        return new ResumeThreadPacketImpl (in);
    }

    private ResumeThreadPacketImpl (DataInputStream in) throws IOException {
        threadId = in.readLong ();
    }

    public ResumeThreadPacketImpl (long id) {
        threadId = id;
    }

    public void dispatch (PacketHandler handler) {
        handler.handle (this);
    }

    public DebuggingTag getType () {
        return DebuggingTag.RESUME_THREAD_TAG;
    }

    public void write (DataOutputStream out) throws IOException {
        out.writeLong (threadId);
    }

    public void print (PrintStream stream) {
        stream.println (getType ());
        stream.println ("    Thread identifier             : " + threadId);
    }

    public long getThreadId () {
        return threadId;
    }

    @Override
    public int hashCode () {
        // Folds the high 32 bits into the low ones before mixing in 47. Id 5 gives 47 ^ 5 = 42,
        // while -1 folds to 0 and gives 47.
        return 47 ^ ((int) (threadId ^ (threadId >> 32)));
    }

    @Override
    public boolean equals (Object obj) {
        if (obj == null || getClass () != obj.getClass ())
            return false;
        ResumeThreadPacketImpl other = (ResumeThreadPacketImpl) obj;

        return threadId == other.threadId;
    }

    private final long threadId;
}
