/*
 * Writes packets with TypedPacketWriter into memory and reads them back through a
 * TypedPacketReader over a ContinuedPacketReader. The reads follow the write order one to one. The
 * first test also checks raw bytes to pin down the byte order. The second writes a value too large
 * to fit behind the int, which forces a continued packet.
 */
package com.sap.jvm.util.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The typed packets the monitoring and profiling connections exchange: what the writer puts in a
 * packet, the reader gets back, numbers in network byte order and strings in modified UTF-8.
 */
public class TypedPacketRoundTripTest {

    @Test
    public void readerGetsBackWhatTheWriterSent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TypedPacketWriter writer = new TypedPacketWriter(out);
        writer.startPacket(101);
        writer.writeInt32(-2);
        writer.writeInt16((short) 0x1234);
        writer.writeUint16((char) 0xfedc);
        writer.writeInt64(0x0102030405060708L);
        writer.writeDouble(2.5);
        writer.writeString("h\u00e4p");
        writer.finishPacket();

        byte[] bytes = out.toByteArray();
        // Bytes 0 and 1 hold the type 101 in big-endian order.
        assertEquals(0, bytes[0]);
        assertEquals(101, bytes[1]);
        // -2 is 0xfffffffe, so a high byte of 0xff at offset 4 and a low byte of 0xfe at offset 7
        // place the int big-endian at offset 4.
        assertEquals((byte) 0xff, bytes[4]);
        assertEquals((byte) 0xfe, bytes[7]);

        TypedPacketReader reader = new TypedPacketReader(
                new ContinuedPacketReader(new ByteArrayInputStream(bytes), false));
        assertTrue(reader.nextPacket());
        assertEquals(101, reader.getType());
        assertEquals(-2, reader.readInt32());
        assertEquals(0x1234, reader.readInt16());
        // Read unsigned, so 0xfedc comes back as 65244 rather than as a negative short.
        assertEquals(0xfedc, reader.readUint16());
        assertEquals(0x0102030405060708L, reader.readInt64());
        assertEquals(2.5, reader.readDouble(), 0.0);
        assertEquals("h\u00e4p", reader.readString());
        // Everything written has been consumed, and there is no second packet.
        assertFalse(reader.hasNext());
    }

    @Test
    public void continuedPacketWithALargerLastPartIsReadWhole() throws IOException {
        // The blob does not fit behind the int, so the writer sends the int as a small continued
        // part and the blob as a last part larger than the reader's initial buffer.
        byte[] blob = new byte[65528];
        for (int i = 0; i < blob.length; i++) {
            // Multiplying by 31 gives a varying byte pattern, so a shifted or reordered stretch
            // makes the array comparison fail.
            blob[i] = (byte) (i * 31);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TypedPacketWriter writer = new TypedPacketWriter(out);
        writer.startPacket(101);
        writer.writeInt32(7);
        writer.writeBytes(blob, 0, blob.length);
        writer.finishPacket();

        TypedPacketReader reader = new TypedPacketReader(
                new ContinuedPacketReader(new ByteArrayInputStream(out.toByteArray()), false));
        assertTrue(reader.nextPacket());
        assertEquals(101, reader.getType());
        assertEquals(7, reader.readInt32());
        byte[] readBack = new byte[blob.length];
        // readBytes must fill the whole array even though the data crosses from the continued part
        // into the last part.
        reader.readBytes(readBack);
        assertArrayEquals(blob, readBack);
        assertFalse(reader.hasNext());
    }
}
