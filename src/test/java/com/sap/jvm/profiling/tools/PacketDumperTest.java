/*
 * Imports a one-thread dump text into a profiling file through ThreadDumpFactory, then runs a
 * PacketDumper main on that file with System.out captured and checks the printed packet list. One
 * test uses the PacketDumper of this package with -t; the other uses the PacketDumper from the
 * other package, called without options.
 */
package com.sap.jvm.profiling.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.thread.ThreadDumpFactory;

/**
 * dumppackets on a profiling file: the file is made from a thread dump text by the thread dump
 * import, then PacketDumper lists its packets with the thread dumps in full.
 */
public class PacketDumperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpsThreadDumpPackets() throws Exception {
        String text = dump(prfFromThreadDump(), true);
        assertTrue(text, text.contains("thread dump event"));
        // (?s) lets .* span lines and \R matches any line break, so the name line may appear
        // anywhere in the output.
        assertTrue(text, text.matches("(?s).*Name +: main\\R.*"));
    }

    /** The older copy (com.sap.jvm.tools.profiling) prints the same packets. */
    @Test
    public void olderCopyDumpsThreadDumpPackets() throws Exception {
        String text = dump(prfFromThreadDump(), false);
        assertTrue(text, text.contains("thread dump event"));
    }

    private String prfFromThreadDump() throws Exception {
        // TemporaryFolder.newFile fails if dump.txt already exists, so this helper can run only
        // once per test.
        File dump = tmp.newFile("dump.txt");
        Files.write(dump.toPath(), String.join("\n",
                "Thread dump triggered at 2012-09-27 13:56:02",
                "",
                "\"main\" prio=5 cpu=120.00 ms elapsed=3.50 s",
                "io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
                "id=1 prio=5 tid=0x1000 nid=0x2000",
                "   java.lang.Thread.State: RUNNABLE",
                "\tat Main.main(Main.java:10)",
                "").getBytes(StandardCharsets.US_ASCII));
        String[] prf = ThreadDumpFactory.create().parseProfilingFiles(new String[] { dump.getPath() },
                tmp.getRoot().getPath(), null, new File(tmp.getRoot(), "import.log").getPath(), 1, 6, 0, null);
        // One dump gives exactly one file, whose path is returned.
        assertEquals(1, prf.length);
        return prf[0];
    }

    private static String dump(String prf, boolean current) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, and UTF-8 to match the decoding below.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            if (current) {
                PacketDumper.main(new String[] { "-t", prf });
            } else {
                com.sap.jvm.tools.profiling.PacketDumper.main(new String[] { prf });
            }
        } finally {
            // Restored in finally so that a failing dumper does not leave System.out redirected
            // for later tests.
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }
}
