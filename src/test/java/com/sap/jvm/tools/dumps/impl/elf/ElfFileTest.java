/*
 * Writes minimal 64-bit little-endian x86-64 ELF images into temporary files and reads them back
 * through ElfFile. One test checks a core's header flags and its single program header. The other
 * checks that getMappedAddressForLinux picks the text segment in a core after which the library's
 * data segment is fully present. writeElf builds images from a segment table; writeCore builds one
 * fixed core and is public so AnalyzeDumpTest can reuse it.
 */
package com.sap.jvm.tools.dumps.impl.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * Reading a little-endian 64-bit core file header, as AnalyzeDump does before it looks into a
 * Linux core dump.
 */
public class ElfFileTest {

    @Test
    public void readsLittleEndianCoreHeader() throws IOException {
        File file = File.createTempFile("core", ".elf");
        file.deleteOnExit();
        writeCore(file);

        assertTrue(ElfFile.isElfFile(file.getPath()));
        ElfFile core = new ElfFile(file.getPath());
        try {
            assertTrue(core.isCore());
            assertTrue(core.isAmd64());
            assertTrue(core.isLittleEndian());
            assertFalse(core.is32Bit());
            assertEquals(1, core.getNrOfProgramHeaders());
            assertEquals(ElfFile.PROGRAM_HEADER_TYPE_LOADABLE, core.getProgramHeaderType(0));
            assertEquals(0x1000, core.getProgramHeaderOffset(0));
            assertEquals(0x00007f1234567000L, core.getProgramHeaderAddress(0));
            assertEquals(0x200, core.getProgramHeaderSize(0));
        } finally {
            core.getFile().close();
        }
    }

    @Test
    public void libraryMatchesWhereItsDataLiesWhollyInTheCore() throws IOException {
        // The library: a read-only page at 0 and one page of data at 0x2000.
        File lib = File.createTempFile("lib", ".so");
        lib.deleteOnExit();
        // Header type 3 is an ELF shared object; segment flags 5 and 6 are read+execute and
        // read+write under the ELF program header flag bits, so the first segment is text and the
        // second is data 0x2000 past it.
        writeElf(lib, 3, new long[][] { { 5, 0, 0x1000 }, { 6, 0x2000, 0x1000 } });
        // The core holds only half of the data page after the text at 0x10000, all of it after
        // the text at 0x20000.
        File coreFile = File.createTempFile("core", ".elf");
        coreFile.deleteOnExit();
        // Text at 0x10000 is followed at 0x12000 by only 0x800 of the 0x1000 data bytes the
        // library's layout needs. Text at 0x20000 has all 0x1000 at 0x22000, which is the address
        // the assertion expects.
        writeElf(coreFile, 4, new long[][] { { 5, 0x10000, 0x1000 }, { 6, 0x12000, 0x800 },
                { 5, 0x20000, 0x1000 }, { 6, 0x22000, 0x1000 } });

        ElfFile library = new ElfFile(lib.getPath());
        ElfFile core = new ElfFile(coreFile.getPath());
        try {
            assertEquals(0x20000, core.getMappedAddressForLinux(library));
        } finally {
            core.getFile().close();
            library.getFile().close();
        }
    }

    /** A 64-bit little-endian x86-64 ELF file whose loadable segments are given as flags, address, size. */
    private static void writeElf(File file, int type, long[][] segments) throws IOException {
        // The image holds only the 0x40-byte file header and one 0x38-byte program header per
        // segment, with no segment contents; bytes not written stay zero. For four segments: 0x40
        // + 4 * 0x38 = 0x120 bytes.
        ByteBuffer elf = ByteBuffer.allocate(0x40 + 0x38 * segments.length).order(ByteOrder.LITTLE_ENDIAN);
        elf.put(new byte[] { 0x7f, 'E', 'L', 'F', 2, 1, 1 });
        elf.putShort(0x10, (short) type);
        elf.putShort(0x12, (short) 0x3e);
        // Program headers start at 0x40, right after the file header; 0x36, 0x38 and 0x3a hold the
        // program header entry size, their count and the section header entry size.
        elf.putLong(0x20, 0x40);
        elf.putShort(0x36, (short) 0x38);
        elf.putShort(0x38, (short) segments.length);
        elf.putShort(0x3a, (short) 0x40);
        for (int i = 0; i < segments.length; i++) {
            int at = 0x40 + 0x38 * i;
            elf.putInt(at, 1);                // loadable segment
            // ELF64 program header fields: flags at +4, virtual address at +0x10, file size at
            // +0x20 and memory size at +0x28. Both sizes get the segment size, and the file offset
            // at +8 stays 0.
            elf.putInt(at + 4, (int) segments[i][0]);
            elf.putLong(at + 0x10, segments[i][1]);
            elf.putLong(at + 0x20, segments[i][2]);
            elf.putLong(at + 0x28, segments[i][2]);
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(elf.array());
        }
    }

    /** A 64-bit little-endian x86-64 core file with one loadable segment of 0x200 bytes at 0x7f1234567000. */
    public static void writeCore(File file) throws IOException {
        ByteBuffer elf = ByteBuffer.allocate(0x40 + 0x38).order(ByteOrder.LITTLE_ENDIAN);
        elf.put(new byte[] { 0x7f, 'E', 'L', 'F', 2 /* 64 bit */, 1 /* little endian */, 1 });
        elf.putShort(0x10, (short) 4);        // core file
        elf.putShort(0x12, (short) 0x3e);     // x86-64
        elf.putLong(0x20, 0x40);              // program headers right after the file header
        elf.putLong(0x28, 0);                 // no section headers
        elf.putShort(0x36, (short) 0x38);
        elf.putShort(0x38, (short) 1);
        elf.putShort(0x3a, (short) 0x40);
        elf.putShort(0x3c, (short) 0);
        elf.putInt(0x40, 1);                  // loadable segment
        elf.putInt(0x44, 6);
        elf.putLong(0x48, 0x1000);
        elf.putLong(0x50, 0x00007f1234567000L);
        elf.putLong(0x60, 0x200);
        elf.putLong(0x68, 0x200);

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(elf.array());
        }
    }
}
