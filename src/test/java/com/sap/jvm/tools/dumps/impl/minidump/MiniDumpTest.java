/*
 * Builds a 0x310-byte little-endian minidump in memory with a two-entry stream directory (system
 * info and memory list), writes it to a temporary file and checks that MiniDump reports both
 * listed ranges and reads each range's first word from its file offset.
 */
package com.sap.jvm.tools.dumps.impl.minidump;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.tools.dumps.api.Memory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The memory of a 32-bit minidump, as listed by its memory list stream. */
public class MiniDumpTest {

    @Test
    public void readsEachRangeOfTheMemoryList() throws IOException {
        File file = File.createTempFile("mini", ".dmp");
        file.deleteOnExit();
        ByteBuffer dump = ByteBuffer.allocate(0x310).order(ByteOrder.LITTLE_ENDIAN);
        dump.putInt(0, 0x504d444d);
        dump.putInt(8, 2);                    // two streams
        // Each directory entry is type, size and offset, 12 bytes, so the entries starting at 32
        // are followed by one at 44.
        dump.putInt(12, 32);                  // directory
        dump.putInt(32, 7).putInt(36, 56).putInt(40, 64);    // system info: x86
        dump.putInt(44, 5).putInt(48, 36).putInt(52, 128);   // memory list
        dump.putInt(128, 2);
        // Descriptor: 64-bit start, size, file offset. Address 0x10000 maps to file offset 0x200
        // and 0x20000 to 0x300, where the marker words go.
        dump.putLong(132, 0x10000).putInt(140, 0x10).putInt(144, 0x200);
        dump.putLong(148, 0x20000).putInt(156, 0x10).putInt(160, 0x300);
        dump.putInt(0x200, 0x11111111);
        dump.putInt(0x300, 0x22222222);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(dump.array());
        }

        MiniDump miniDump = new MiniDump(file.getPath());
        try {
            Memory memory = miniDump.getMemory();
            assertEquals(2, memory.getNrOfMappedRanges());
            assertEquals(0x11111111, memory.getInt32(0x10000));
            assertEquals(0x22222222, memory.getInt32(0x20000));
        } finally {
            miniDump.close();
        }
    }
}
