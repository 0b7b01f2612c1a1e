/*
 * Represents a request to suspend one thread, carrying only its 64-bit identifier. read and write
 * use the same eight big-endian bytes and must stay matched. dispatch routes the packet to the
 * handler overload for suspend packets, and equality and hashing depend only on the identifier.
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
public final class SuspendThreadPacketImpl implements SuspendThreadPacket {
    public static SuspendThreadPacketImpl read (DataInputStream in) throws IOException {
        return new SuspendThreadPacketImpl (in);
    }

    private SuspendThreadPacketImpl (DataInputStream in) throws IOException {
        this.threadId = in.readLong ();
    }

    public SuspendThreadPacketImpl (long id) {
        threadId = id;
    }

    public void dispatch (PacketHandler handler) {
        handler.handle (this);
    }

    public DebuggingTag getType () {
        return DebuggingTag.SUSPEND_THREAD_TAG;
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
    public int hashCode() {
        // Folds the high 32 bits into the low ones and XORs in 43. Id 5 gives 43 ^ 5 = 46, and -1
        // folds to 0, giving 43.
        return 43 ^ ((int) (threadId ^ (threadId >> 32)));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass())
            return false;
        SuspendThreadPacketImpl other = (SuspendThreadPacketImpl) obj;

        return threadId == other.threadId;
    }

    private final long threadId;
}
