/*
 * Writes two dumps of one main thread as ASCII text and converts them into profiling files in a
 * temporary folder, expecting exactly one. It then runs the report tool in command mode on that
 * file with stdout captured. The console output and the exported HTML are both checked.
 */
package com.sap.jvm.profiling.tools.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * jvmprof-report on a profiling file made from a thread dump text: the file controller reads it,
 * the thread dump snapshot is found by its type, the report context lists it, and the report is
 * exported as HTML.
 */
public class JvmProfReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensThreadDumpSnapshot() throws Exception {
        File dump = tmp.newFile("dump.txt");
        // The two dumps are triggered 10 s apart, which the report's overview later states; each
        // block is a header, a blank line, the thread line, its io line, its id line, the state
        // and one stack frame.
        Files.write(dump.toPath(), String.join("\n",
                "Thread dump triggered at 2012-09-27 13:56:02",
                "",
                "\"main\" prio=5 cpu=120.00 ms elapsed=3.50 s",
                "io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
                "id=1 prio=5 tid=0x1000 nid=0x2000",
                "   java.lang.Thread.State: RUNNABLE",
                "\tat Main.main(Main.java:10)",
                "",
                "Thread dump triggered at 2012-09-27 13:56:12",
                "",
                "\"main\" prio=5 cpu=130.00 ms elapsed=13.50 s",
                "io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
                "id=1 prio=5 tid=0x1000 nid=0x2000",
                "   java.lang.Thread.State: RUNNABLE",
                "\tat Main.main(Main.java:10)",
                "").getBytes(StandardCharsets.US_ASCII));
        // The result files and the import log go under the temporary root, and the single returned
        // entry is the path the report opens below.
        String[] prf = ThreadDumpFactory.create().parseProfilingFiles(new String[] { dump.getPath() },
                tmp.getRoot().getPath(), null, new File(tmp.getRoot(), "import.log").getPath(), 1, 6, 0, null);
        assertEquals(1, prf.length);

        File html = new File(tmp.getRoot(), "report/index.html");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        boolean failed;
        try {
            // Commands are separated by semicolons and run in order: open the snapshot, print its
            // info, switch to the report, export it as HTML; the returned flag must stay false.
            failed = JvmProfReport.run(new String[] { "-c", "open thread dump snapshot;info;goto thread dump report;"
                    + "export as html to " + html.getPath(), prf[0] });
        } finally {
            System.setOut(old);
        }
        String text = out.toString("UTF-8");
        assertFalse(text, failed);
        assertTrue(text, text.contains("Snapshot type: thread dump"));
        assertTrue(text, text.contains("thread dump report"));
        // The overview's durations are rendered (not "<unknown>").
        String report = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "");
        assertTrue(report, report.contains("2 thread dumps were triggered within 10\u2009s"));
    }
}
