/*
 * Carries a single failure message for a variable assignment, written and read as one modified
 * UTF-8 string; printing, equality and hashing depend on that message alone.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.VariableAssignmentFailurePacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class VariableAssignmentFailurePacketImpl implements VariableAssignmentFailurePacket {

    private final String message;

    public static VariableAssignmentFailurePacketImpl read(final DataInputStream in) throws IOException {
        return new VariableAssignmentFailurePacketImpl(in);
    }

    private VariableAssignmentFailurePacketImpl(final DataInputStream in) throws IOException {
        message = in.readUTF();
    }

    public VariableAssignmentFailurePacketImpl(final String message) {
        this.message = message;
    }

    public void dispatch(final PacketHandler handler) {
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.VARIABLE_ASSIGNMENT_FAILURE_TAG;
    }

    /**
     * writeUTF needs a non-null message whose encoded form fits in 65535 bytes; longer text fails
     * with UTFDataFormatException.
     */
    public void write(final DataOutputStream out) throws IOException {
        out.writeUTF(message);
    }

    public void print(final PrintStream stream) {
        stream.println(getType());
        stream.println("    Message                       : " + message);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        // A null message hashes to 37, and equals treats two null messages as equal, so the two
        // stay consistent.
        return message == null ? 37 : message.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Only objects of exactly this class can be equal.
        if (obj != null && getClass() == obj.getClass()) {
            final VariableAssignmentFailurePacketImpl other = (VariableAssignmentFailurePacketImpl)obj;

            return (message == null && other.message == null) || (message != null && message.equals(other.message));
        }

        return false;
    }
}
