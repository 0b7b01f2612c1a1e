/*
 * Writes a GC history file by hand, runs GCHistoryDumper.main on it with one option while
 * System.out is captured, and counts the printed GC lines. writeGcHistory writes an uncompressed
 * header with DataOutputStream, then writes the packets through a TypedPacketWriter over a
 * DeflaterOutputStream on the same file stream. dump() changes three pieces of global state for
 * the run: java.io.tmpdir, the default locale and System.out. All three are restored in finally.
 */
package com.sap.jvm.profiling.tools.gchistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.util.persistence.TypedPacketWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * displaygchistory on a GC history file of three serial GCs (a system info packet, then flat GC
 * statistic packets as GcStatisticImpl.write lays them out): --last=1 counts the GCs in a first
 * pass, rereads the file and prints only the last one.
 */
public class GCHistoryDumperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lastOptionPrintsOnlyTheLastGc() throws Exception {
        String text = dump("--last=1");
        // Three GCs with --last=1 means the first two are skipped.
        assertTrue(text, text.contains("Skipping the first 2 garbage collections."));
        // Exactly one "[GC: " line is printed.
        assertEquals(text, 1, text.split("\\[GC: ", -1).length - 1);
        // The third GC was written with 3000 microseconds, which prints as 3.00 ms.
        assertTrue(text, text.contains("duration=3.00 ms"));
    }

    /** A time window alone (no --first/--last) prints the matching GCs in one pass. */
    @Test
    public void untilOptionPrintsTheGcsBeforeIt() throws Exception {
        String text = dump("--until=2100/01/01");
        // A far-future end date covers all three GC time stamps.
        assertEquals(text, 3, text.split("\\[GC: ", -1).length - 1);
    }

    private String dump(String option) throws Exception {
        File file = tmp.newFile("gc.prf");
        writeGcHistory(file, 3);

        String oldTmp = System.getProperty("java.io.tmpdir");
        Locale oldLocale = Locale.getDefault();
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any file the dumper creates under java.io.tmpdir ends up in the folder that JUnit
        // deletes.
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        // Locale.US fixes the decimal point, so "3.00 ms" matches whatever the machine's locale
        // is.
        Locale.setDefault(Locale.US);
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            GCHistoryDumper.main(new String[] { option, file.getPath() });
        } finally {
            System.setOut(oldOut);
            Locale.setDefault(oldLocale);
            System.setProperty("java.io.tmpdir", oldTmp);
        }
        return out.toString("UTF-8");
    }

    /**
     * A GC history file: the profiling stream header, then deflated packets: system info 1.2, serial
     * GCs 1..n lasting n ms each. (Also used by the older dumper's test.)
     */
    public static void writeGcHistory(File file, int gcs) throws Exception {
        try (OutputStream os = new FileOutputStream(file)) {
            DataOutputStream header = new DataOutputStream(os);
            header.writeByte(0x03);
            header.writeInt(0xBEEFCACE);
            header.writeChar(0x000D);
            header.writeChar(1);
            header.writeChar(8);
            header.writeChar(0);
            // The header is flushed before the deflating writer wraps the same stream, so its
            // bytes come first and stay uncompressed.
            header.flush();
            TypedPacketWriter w = new TypedPacketWriter(new DeflaterOutputStream(os));
            w.startPacket(407);
            w.writeInt16((short) 1);
            w.writeInt16((short) 2);
            w.writeInt16((short) 0);
            w.writeInt32(0);
            w.writeInt32(0);
            for (int i = 0; i < 7; i++) {
                w.writeInt64(0);
            }
            for (int i = 0; i < 4; i++) {
                w.writeString("");
            }
            for (int i = 0; i < 3; i++) {
                w.writeInt32(0);
            }
            w.finishPacket();
            // GC number gc gets time stamp 1255514400000 + gc × 1000 and duration gc × 1000
            // microseconds; for example, GC 2 lasts 2000 µs, which is 2 ms.
            for (int gc = 1; gc <= gcs; gc++) {
                w.startPacket(696); // serial GC, flat layout
                w.writeInt8(0);
                w.writeBoolean(false);
                w.writeBoolean(false);
                w.writeInt64(gc); // gc number
                w.writeInt64(0);
                w.writeInt64(1255514400000L + gc * 1000L); // time stamp
                w.writeInt64(gc * 1000L); // duration in microseconds
                // Fields 4 through 42, 39 longs in all, are written as zeros.
                for (int i = 4; i < 43; i++) {
                    w.writeInt64(0);
                }
                w.writeInt32(7); // tenuring threshold
                for (int i = 0; i < 17; i++) {
                    w.writeInt64(0);
                }
                w.writeBoolean(true);
                w.writeInt32(0); // no GC events
                for (int i = 0; i < 5; i++) {
                    w.writeInt64(0); // class space
                }
                w.finishPacket();
            }
            // The packet writer is closed before try-with-resources closes the file stream, so the
            // deflated data is finished first.
            w.close();
        }
    }
}
