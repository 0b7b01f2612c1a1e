/*
 * Builds nested packets in an in-memory buffer and sends each outermost packet with one write.
 * startPacket reserves 8 header bytes and pushes the start offset and tag. The typed write methods
 * append the payload, and endPacket fills in the header with the total size and tag. Output
 * reaches the stream only when depth returns to 0; it is then flushed and the buffer is reused
 * from offset 0. Every write needs an open packet, and packets must be ended innermost first, each
 * with its own tag.
 */
package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * Simple packet based writing to a stream.
 */
public class SimplePacketWriter {

    private OutputStream os;
    /**
     * Starts at 8192 bytes and is doubled by ensureLength as needed; it holds the whole of the
     * current outermost packet.
     */
    private byte[] buffer;
    private int[] starts;
    private int[] tags;
    private int depth;
    private int offset;

    public SimplePacketWriter(OutputStream os) {
        this.os = os;
        this.buffer = new byte[8192];
        this.starts = new int[20];
        this.tags = new int[20];
    }
    
    /**
     * Ends every open packet with its own tag, which sends any pending outermost packet, then
     * drops the stream without closing it.
     */
    public void detach() throws IOException {
        while (depth > 0) {
            endPacket(tags[depth - 1]);
        }
        os = null;
    }

    public void close() throws IOException {
        os.close();
    }

    public void startPacket(int tag) {
        if (depth >= starts.length) {
            assert tags.length == starts.length;
            int[] newStarts = new int[starts.length * 2];
            System.arraycopy(starts, 0, newStarts, 0, starts.length);
            starts = newStarts;
            int[] newTags = new int[tags.length * 2];
            System.arraycopy(tags, 0, newTags, 0, tags.length);
            tags = newTags;
        }

        starts[depth] = offset;
        tags[depth] = tag;
        depth++;

        // The header bytes stay unwritten until endPacket, when the size is known.
        offset += 8; // reserve space for packet header
    }

    public void endPacket(int tag) throws IOException {
        if (depth <= 0) {
            throw new IOException("No active packet");
        }
        if (tags[depth - 1] != tag) {
            throw new IOException("Expected tag " + tags[depth - 1] + " but got " + tag);
        }

        // write header
        int oldOffset = offset;
        offset = starts[depth - 1];
        // The size counts from the start of the header, so it includes the 8 header bytes. A
        // packet with one int32 spans offsets 0 to 12 and gets size 12. writeInt32 requires an
        // open packet, which is why depth is still unchanged at this point.
        writeInt32(oldOffset - offset);
        writeInt32(tag);
        offset = oldOffset;

        // remove this _after_ writing the header
        depth--;

        // write buffer if done with command
        if (depth == 0) {
            os.write(buffer, 0, offset);
            os.flush();
            offset = 0; // reset offset
        }
    }

    private void ensureLength(int length) {
        // ensure capacity
        while (offset + length >= buffer.length) {
            byte[] newBuffer = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }
    }

    private void checkActivePacket() throws IOException {
        if (depth <= 0) {
            throw new IOException("Not active packet");
        }
    }

    /**
     * Writes a presence flag, then for a throwable its frame count, class name, message and
     * frames. It then writes the cause recursively, starting with that cause's own flag. A null
     * cause writes false and ends the chain, which is the form SimplePacketReader.readException
     * reads back.
     */
    public void writeException(Throwable t) throws IOException {
        writeBoolean(t != null);
        if (t != null) {
            StackTraceElement[] elements = t.getStackTrace();
            writeInt32(elements.length);
            writeString(t.getClass().getName());
            writeString(t.getMessage());
            for (StackTraceElement e : elements) {
                writeString(e.toString());
            }
            Throwable c = t.getCause();
            writeException(c);
        }
    }

    public void writeBoolean(boolean value) throws IOException {
        writeInt8(value ? (byte) 1 : (byte) 0);
    }

    public void writeInt8(byte value) throws IOException {
        checkActivePacket();
        ensureLength(1);
        buffer[offset] = value;
        offset += 1;
    }

    public void writeUint16(char value) throws IOException {
        checkActivePacket();
        ensureLength(2);
        ByteConverter.writeUint16(buffer, offset, value);
        offset += 2;
    }

    public void writeInt16(short value) throws IOException {
        checkActivePacket();
        ensureLength(2);
        ByteConverter.writeInt16(buffer, offset, value);
        offset += 2;
    }

    public void writeInt32(int value) throws IOException {
        checkActivePacket();
        ensureLength(4);
        ByteConverter.writeInt32(buffer, offset, value);
        offset += 4;
    }

    public void writeInt64(long value) throws IOException {
        checkActivePacket();
        ensureLength(8);
        ByteConverter.writeInt64(buffer, offset, value);
        offset += 8;
    }

    public void writeFloat(float value) throws IOException {
        writeInt32(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) throws IOException {
        writeInt64(Double.doubleToLongBits(value));
    }

    /**
     * A null string is sent as the empty string, so the reader cannot tell the two apart. The byte
     * count is sent as an unsigned 16-bit value, so encodings over 65535 bytes are rejected before
     * anything is written.
     */
    public void writeString(String value) throws IOException {
        // handle null strings
        if (value == null) {
            writeString("");
            return;
        }

        byte[] utf = UTF8Util.modifiedUTF8(value);
        int length = utf.length;
        if (length > 65535) {
            throw new UTFDataFormatException("encoded string too long: " + length + " bytes");
        }
        writeUint16((char) length);
        writeBytes(utf, 0, length);
    }

    public void writeBytes(byte[] data) throws IOException {
        writeBytes(data, 0, data.length);
    }

    public void writeBytes(byte[] data, int off, int len) throws IOException {
        checkActivePacket();
        ensureLength(len);
        System.arraycopy(data, off, buffer, offset, len);
        offset += len;
    }

}
