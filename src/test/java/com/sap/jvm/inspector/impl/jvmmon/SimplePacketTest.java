/*
 * Round-trips data through this package's packet writer and reader, and in the last test also
 * through the like-named pair of the sibling jvmmon package. A writer frames each packet with
 * startPacket and an endPacket of the same type. A reader returns that type from getPacket and
 * must read the fields in the order they were written. finishPacket skips whatever of the current
 * packet is still unread, which is what lets the reader go on with the enclosing packet's next
 * field or with the next packet.
 */
package com.sap.jvm.inspector.impl.jvmmon;

import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SimplePacketTest {

    /** A nested packet written by the writer is read back by the reader, inner rest skipped. */
    @Test
    public void nestedPacketRoundTrip() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final SimplePacketWriter writer = new SimplePacketWriter(bytes);
        writer.startPacket(1080);
        writer.writeInt64(42L);
        // A packet started inside another one nests, and its end names the same type, so the
        // string written after it belongs to the outer packet again.
        writer.startPacket(7);
        writer.writeInt32(1);
        writer.writeInt32(2);
        writer.endPacket(7);
        writer.writeString("heap.hprof");
        writer.endPacket(1080);

        final SimplePacketReader reader = new SimplePacketReader(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(1080, reader.getPacket());
        assertEquals(42L, reader.readInt64());
        // Because the outer packet is still unfinished, this getPacket opens the nested packet,
        // not a new top-level one.
        assertEquals(7, reader.getPacket());
        assertEquals(1, reader.readInt32());
        // Only the first of the two ints was read, so finishPacket must skip the second for the
        // next read to land on the outer string.
        reader.finishPacket();
        assertEquals("heap.hprof", reader.readString());
        reader.finishPacket();
    }

    /** The unread rest of a packet is skipped in full even when the stream skips only its buffer. */
    @Test
    public void finishPacketSkipsWholeRestOfBufferedStream() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final SimplePacketWriter writer = new SimplePacketWriter(bytes);
        writer.startPacket(1);
        writer.writeInt32(5);
        // Twenty longs are 160 unread bytes, more than the 16-byte buffer below, so a single skip
        // on the BufferedInputStream, which serves from its buffer when that holds data, cannot
        // cover them.
        for (int i = 0; i < 20; i++) {
            writer.writeInt64(i);
        }
        writer.endPacket(1);
        writer.startPacket(2);
        writer.writeInt32(7);
        writer.endPacket(2);

        final SimplePacketReader reader = new SimplePacketReader(
                new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()), 16));
        assertEquals(1, reader.getPacket());
        assertEquals(5, reader.readInt32());
        // If the skip stopped short, the next getPacket would read a leftover long as a header
        // instead of type 2.
        reader.finishPacket();
        assertEquals(2, reader.getPacket());
        assertEquals(7, reader.readInt32());
        reader.finishPacket();
    }

    /** An exception with a cause is read back whole, and the field after it stays in place. */
    @Test
    public void exceptionWithCauseRoundTrip() throws Exception {
        // The cause gives the written exception a second stack trace to carry.
        final Exception exc = new Exception("outer", new IllegalStateException("inner"));

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final com.sap.jvm.inspector.jvmmon.SimplePacketWriter writer = new com.sap.jvm.inspector.jvmmon.SimplePacketWriter(bytes);
        writer.startPacket(106);
        writer.writeException(exc);
        writer.writeString("after");
        writer.endPacket(106);
        final com.sap.jvm.inspector.jvmmon.SimplePacketReader reader = new com.sap.jvm.inspector.jvmmon.SimplePacketReader(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(106, reader.getPacket());
        // The expected length is the frames of both exceptions plus 3 further entries, and the
        // reader returns a single array for the whole chain.
        assertEquals(exc.getStackTrace().length + exc.getCause().getStackTrace().length + 3, reader.readException().length);
        // Reading "after" intact shows that readException consumed exactly the exception's bytes
        // and no more.
        assertEquals("after", reader.readString());

        // The same check for this package's writer and reader, which must give the same array
        // length.
        final ByteArrayOutputStream bytes2 = new ByteArrayOutputStream();
        final SimplePacketWriter writer2 = new SimplePacketWriter(bytes2);
        writer2.startPacket(106);
        writer2.writeException(exc);
        writer2.writeString("after");
        writer2.endPacket(106);
        final SimplePacketReader reader2 = new SimplePacketReader(new ByteArrayInputStream(bytes2.toByteArray()));
        assertEquals(106, reader2.getPacket());
        assertEquals(exc.getStackTrace().length + exc.getCause().getStackTrace().length + 3, reader2.readException().length);
        assertEquals("after", reader2.readString());
    }
}
