/*
 * Writes a minimal hprof file into a temporary folder, runs CheckHprof.main on it and checks the
 * text it prints. The file is an ASCII format line ending in a NUL byte, a 4-byte identifier size
 * and an 8-byte timestamp, then the records that record() appends in call order. System.out is
 * swapped for a buffer only while main runs, so the report can be searched afterwards.
 */
package com.sap.jvm.profiling.tools.hprof;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * checkhprof on a small hprof 1.0.1 dump (header, then UTF8, load class, two heap dump records and
 * one of a tag it does not know): the records are counted by tag and the heap dump bodies summed.
 */
public class CheckHprofTest {

    /**
     * Gives each test a fresh folder that is deleted after the test, so the dump file never
     * outlives it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void countsRecordsByTag() throws Exception {
        File hprof = tmp.newFile("dump.hprof");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(hprof))) {
            // The NUL ends the format line: 18 characters plus the NUL put the identifier size at
            // byte 19 and the first record at byte 31.
            out.write("JAVA PROFILE 1.0.1\0".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(8); // identifier size
            out.writeLong(0L);
            record(out, 0x01, 12); // UTF8: id and "name"
            record(out, 0x02, 24); // load class
            // Records take 9 + length bytes, so by this layout tag 10 starts at 31 + 21 + 33 = 85,
            // though the assertion checks only the text before the number.
            record(out, 0x0A, 4); // start thread: not counted
            record(out, 0x0C, 100);
            // The expected "Size of heap dumps: 130" is 100 + 30, the two bodies without their
            // 9-byte headers.
            record(out, 0x0C, 30);
        }

        // The saved stream is restored in finally, so later tests print normally even if main
        // throws.
        PrintStream old = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true, "UTF-8"));
        try {
            CheckHprof.main(new String[] { hprof.getPath() });
        } finally {
            System.setOut(old);
        }
        String report = text.toString("UTF-8");
        assertTrue(report, report.contains("Oop size: 8"));
        assertTrue(report, report.contains("Unknown tag 10 at offset "));
        // Ending the match with the line separator pins the whole count, so a count such as 10
        // cannot pass as 1.
        assertTrue(report, report.contains("Number of strings: 1" + System.lineSeparator()));
        assertTrue(report, report.contains("Number of loaded classes: 1" + System.lineSeparator()));
        assertTrue(report, report.contains("Number of heap dumps: 2" + System.lineSeparator()));
        assertTrue(report, report.contains("Size of heap dumps: 130" + System.lineSeparator()));
    }

    /** A record: tag, time offset, body length, then a body of zeros. */
    private static void record(DataOutputStream out, int tag, int length) throws Exception {
        // DataOutputStream writes big-endian, so this is a 1-byte tag and two 4-byte fields, the
        // second being the body length.
        out.writeByte(tag);
        out.writeInt(0);
        out.writeInt(length);
        out.write(new byte[length]);
    }
}
