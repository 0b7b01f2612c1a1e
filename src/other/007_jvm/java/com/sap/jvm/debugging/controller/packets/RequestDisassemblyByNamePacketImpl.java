/*
 * Represents a request to disassemble a class given by name and a 64-bit class object identifier.
 * On the wire the name comes first, in modified UTF-8 with a two-byte length prefix, followed by
 * eight bytes of identifier, and read and write keep this order. dispatch routes the packet to the
 * handler overload for by-name requests, and equality and hashing cover both fields.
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
public final class RequestDisassemblyByNamePacketImpl implements
        RequestDisassemblyByNamePacket {
    public static RequestDisassemblyByNamePacketImpl read(DataInputStream in)
            throws IOException {
        return new RequestDisassemblyByNamePacketImpl(in);
    }

    private RequestDisassemblyByNamePacketImpl(DataInputStream in)
            throws IOException {
        className = in.readUTF();
        classObjectId = in.readLong();
    }

    public RequestDisassemblyByNamePacketImpl(String className,
            long classObjectId) {
        this.className = className;
        this.classObjectId = classObjectId;
    }

    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.REQUEST_DISASSEMBLY_BY_NAME_TAG;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(className);
        out.writeLong(classObjectId);
    }

    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    Class name                    : " + className);
        stream.println("    Class object identifier       : " + classObjectId);
    }

    public String getClassName() {
        return className;
    }

    public long getClassObjectId() {
        return classObjectId;
    }

    @Override
    public int hashCode() {
        // The name's hash and the folded identifier are XORed into 29. With a null name and
        // identifier 3, the result is 29 ^ 0 ^ 3 = 30.
        int result = 29;
        result ^= (className == null) ? 0 : className.hashCode();
        // Here >> binds tighter than ^, and the compound assignment narrows the long result to its
        // low 32 bits.
        result ^= classObjectId ^ classObjectId >> 32;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass())
            return false;
        RequestDisassemblyByNamePacketImpl other = (RequestDisassemblyByNamePacketImpl) obj;
        // A null name can come only from the public constructor, since readUTF returns a string,
        // and it matches only another null name.
        if (className == null) {
            return other.className == null
                    && classObjectId == other.classObjectId;
        } else {
            return classObjectId == other.classObjectId
                    && className.equals(other.className);
        }
    }

    private final String className;
    private final long classObjectId;
}
