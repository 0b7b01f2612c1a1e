/*
 * Reads nested, length-prefixed packets from a stream. getPacket reads an 8-byte header of size
 * and tag and pushes the packet's end offset. The typed read methods consume the payload, and
 * finishPacket skips whatever is left and pops the packet. Every read is checked against the end
 * of the innermost open packet, so a packet is never overrun. Each getPacket must be matched by
 * one finishPacket.
 */
package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.util.misc.UTF8Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Simple packet based reading from a stream.
 */
public class SimplePacketReader {
    
    private DataInputStream dis;
    /**
     * ends and tags are stacks indexed by depth; they start with 20 slots and are doubled in
     * getPacket when full.
     */
    private int[] ends;
    private int[] tags;
    private int depth;
    /**
     * Bytes read since the current outermost packet began; reset to 0 when depth returns to 0.
     */
    private int offset;

    public SimplePacketReader(InputStream is) {
        this.dis = new DataInputStream(is);
        this.ends = new int[20];
        this.tags = new int[20];
    }
    
    /**
     * Finishes every open packet, skipping its unread bytes so the stream sits just after the
     * outermost packet, then drops the stream without closing it.
     */
    public void detach() throws IOException {
        while (depth > 0) {
            finishPacket();
        }
        dis = null;
    }

    public void close() throws IOException {
        dis.close();
    }
    
    private void checkActivePacket(int toRead) throws IOException {
        if (depth <= 0) {
            throw new IOException("Not active packet");
        }
        if (offset + toRead > ends[depth - 1]) {
            throw new IOException("End of packet is reached");
        }
    }

    public int getPacket() throws IOException {
        // grow offset stack
        if (depth >= ends.length) {
            assert tags.length == ends.length;
            int[] newEnds = new int[ends.length * 2];
            System.arraycopy(ends, 0, newEnds, 0, ends.length);
            ends = newEnds;
            int[] newTags = new int[tags.length * 2];
            System.arraycopy(tags, 0, newTags, 0, tags.length);
            tags = newTags;
        }
        
        // read packet header
        int size = dis.readInt();
        int tag = dis.readInt();
        
        // update stack
        ends[depth] = offset + size;
        tags[depth] = tag;
        
        // update offset
        offset += 8;
        
        // update depth
        depth++;
        return tag;
    }
    
    public void finishPacket() throws IOException {
        if (depth <= 0) {
            throw new IOException("No active packet");
        }
        depth--;
        
        // skip rest of packet
        int toSkip = ends[depth] - offset;
        // skipBytes may skip fewer bytes than asked, or none. Reading a single byte then forces
        // progress, and throws EOFException if the stream ends early.
        while (toSkip > 0) {
            int skipped = dis.skipBytes(toSkip);
            if (skipped <= 0) {
                dis.readByte();
                skipped = 1;
            }
            toSkip -= skipped;
        }
        offset = ends[depth];

        if (depth == 0) {
            offset = 0;
        }
    }
    
    /**
     * Reads the form written by SimplePacketWriter.writeException: a presence flag, then for each
     * throwable its frame count, class name, message and frames, followed by a flag saying whether
     * a cause follows. Returns null when no exception was written. Otherwise it returns lines such
     * as "Name: message", indented frames, and "Caused by:" between links.
     */
    public String[] readException() throws IOException {
        if (!readBoolean()) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        boolean hasData = true;
        while (hasData) {
            int nrOfStackTraces = readInt32();
            lines.add(readString() + ": " + readString());
            for (int i = 0; i < nrOfStackTraces; i++) {
                lines.add("    " + readString());
            }

            hasData = readBoolean();
            if (hasData) {
                lines.add("Caused by:");
            }
        }
        return lines.toArray(new String[lines.size()]);
    }
    
    public boolean readBoolean() throws IOException {
        return readInt8() != 0;
    }

    public byte readInt8() throws IOException {
        checkActivePacket(1);
        offset += 1;
        return dis.readByte();
    }

    public short readInt16() throws IOException {
        checkActivePacket(2);
        offset += 2;
        return dis.readShort();
    }

    public char readUint16() throws IOException {
        checkActivePacket(2);
        offset += 2;
        return dis.readChar();
    }

    public int readInt32() throws IOException {
        checkActivePacket(4);
        offset += 4;
        return dis.readInt();
    }

    public long readInt64() throws IOException {
        checkActivePacket(8);
        offset += 8;
        return dis.readLong();
    }

    public float readFloat() throws IOException {
        checkActivePacket(4);
        offset += 4;
        return dis.readFloat();
    }

    public double readDouble() throws IOException {
        checkActivePacket(8);
        offset += 8;
        return dis.readDouble();
    }

    public String readString() throws IOException {
        // The length prefix is an unsigned 16-bit byte count, so strings of up to 65535 encoded
        // bytes can be read.
        int len = readUint16();
        byte[] utf = new byte[len];
        readBytes(utf);
        return UTF8Util.asString(utf);
    }

    public byte[] readBytes(int length) throws IOException {
        byte[] result = new byte[length];
        readBytes(result);
        return result;
    }
    
    public void readBytes(byte[] bytes) throws IOException {
        readBytes(bytes, 0, bytes.length);
    }

    public void readBytes(byte[] bytes, int off, int len) throws IOException {
        checkActivePacket(len);
        offset += len;
        dis.readFully(bytes, off, len);
    }

}
