/*
 * Represents a packet that carries an opaque byte array. The stream constructor reads a 32-bit
 * length followed by that many bytes. The static read builds the event and then passes it to each
 * handler in array order, and write emits packet type 756 with the same length-prefixed layout. A
 * second public constructor simply keeps a reference to an existing array.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.TestContentEvent;
import com.sap.jvm.profiling.core.event.TestContentEventHandler;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TestContentEventImpl extends ProfilingPacketImpl implements TestContentEvent {
    
    /** Size of the buffer used to read the content in pieces. */
    private static final int READ_CHUNK_SIZE = 64 * 1024;
    
    private byte[] bytes;
    
    public static TestContentEventImpl read(ResourceReader reader, TestContentEventHandler[] handlers) throws IOException {        
        TestContentEventImpl newObj = new TestContentEventImpl(reader);
        for (TestContentEventHandler handler : handlers) {
            handler.handle(newObj);
        }
        return newObj;
    }
    
    private TestContentEventImpl(ResourceReader reader) throws IOException {
        int size = reader.readInt32();
        // A negative length is rejected with an IOException before any buffer is allocated.
        if (size < 0) {
            throw new IOException("Invalid test content size: " + size);
        }
        // Chunks are at most 64 KiB, so a large declared size never forces one huge allocation up
        // front; memory grows only as bytes actually arrive. For example, size 150000 reads 65536,
        // 65536, then 18928 bytes, and size 0 skips the loop and yields an empty array.
        ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(size, READ_CHUNK_SIZE));
        byte[] chunk = new byte[Math.min(size, READ_CHUNK_SIZE)];
        int remaining = size;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            // Only the final partial chunk gets a new array, so the array handed to readBytes is
            // exactly as long as the bytes still owed.
            if (count != chunk.length) {
                chunk = new byte[count];
            }
            reader.readBytes(chunk);
            content.write(chunk, 0, count);
            remaining -= count;
        }
        bytes = content.toByteArray();
    }
    
    public TestContentEventImpl(byte[] content) throws IOException {
        bytes = content;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.TEST_CONTENT_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.print("Contains " + bytes.length + " bytes ");
        stream.print(Arrays.toString(bytes));
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 756);
        writer.writeInt32(bytes.length);
        writer.writeBytes(bytes);
        writer.finalizePacket();
    }

    @Override
    public byte[] getBytes() {
        // Returns the stored array itself, so changes made by a caller show up in later print and
        // write calls.
        return bytes;
    }

    @Override
    public String getPacketName() {
        return "test content event";
    }
}
