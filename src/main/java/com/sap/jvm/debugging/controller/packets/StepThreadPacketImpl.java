/*
 * Represents a request to step one thread under a StepPolicy. The wire form is the 64-bit thread
 * identifier followed by one policy byte, 9 bytes in all. The private constructor and write use
 * that same order, so changing either side alone desynchronizes the stream. dispatch routes the
 * packet to the handler overload for step packets.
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
public final class StepThreadPacketImpl implements StepThreadPacket {
    public static StepThreadPacketImpl read (DataInputStream in) throws IOException {
        return new StepThreadPacketImpl (in);
    }

    private StepThreadPacketImpl (DataInputStream in) throws IOException {
        threadId = in.readLong ();
        // The policy byte must follow the identifier, and an unknown byte makes StepPolicy.read
        // throw IllegalStateException.
        policy = StepPolicy.read (in);
    }

    public StepThreadPacketImpl (long id, StepPolicy policy) {
        this.threadId = id;
        this.policy = policy;
    }

    public void dispatch (PacketHandler handler) {
        handler.handle (this);
    }

    public DebuggingTag getType () {
        return DebuggingTag.STEP_THREAD_TAG;
    }

    public void write (DataOutputStream out) throws IOException {
        out.writeLong (threadId);
        policy.write (out);
    }

    public void print (PrintStream stream) {
        stream.println (getType ());
        stream.println ("    Thread identifier             : " + threadId);
        stream.println ("    Step policy                   : " + policy);
    }

    public long getThreadId () {
        return threadId;
    }

    public StepPolicy getPolicy () {
        return policy;
    }

    @Override
    public int hashCode() {
        // The int from policy.hashCode() is widened with sign extension and XORed into the folded
        // identifier, and the cast keeps the low 32 bits.
        return 53 ^ ((int) (threadId ^ (threadId >> 32) ^ policy.hashCode()));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass())
            return false;
        StepThreadPacketImpl other = (StepThreadPacketImpl) obj;

        // Enum constants are singletons, so == is enough to compare the policies.
        return threadId == other.threadId && policy == other.policy;
    }

    private final long threadId;
    private final StepPolicy policy;
}
