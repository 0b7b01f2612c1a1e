/*
 * Starts one test JVM with the profiling server agent jar and drives JvmProfConsole against its
 * pid twice in a class-level setup. The first run is interactive, with commands fed through
 * System.in, and writes run.prf; the second is a batch run from a command file with its own
 * destination. All printed text goes into static fields through output(), and the tests only read
 * those fields and run.prf. The report, packet dumper and hprof extractor then run in this JVM on
 * that file.
 */
package com.sap.jvm.profiling.tools.jvmprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.profiling.tools.PacketDumper;
import com.sap.jvm.profiling.tools.hprof.HprofDumpWriter;
import com.sap.jvm.profiling.tools.report.JvmProfReport;

/**
 * jvmprof -pid on a JVM that runs the profiling server stand-in as its agent: it attaches, lists
 * the started trace and the profiling run, is told that the allocation trace is not supported, and
 * its run (thread dumps, class statistic, heap dump, snapshot) writes a profiling file in which
 * jvmprof-report, the packet dumper and the hprof extractor find that JVM's classes, threads and
 * heap.
 */
public class JvmProfProfilingServerTest {

    /**
     * Class-wide, so run.prf written in the setup exists until the last test has read it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Transcripts of the interactive and the batch run, set once in profile() and only read by the
     * tests.
     */
    private static String session, batch;
    private static File prf;

    @BeforeClass
    public static void profile() throws Exception {
        // The agent jar is looked for next to the location TestJvm's classes were loaded from.
        File target = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        prf = new File(tmp.getRoot(), "run.prf");
        // Both console runs attach by pid, so they must happen inside this block, before the test
        // JVM is closed.
        try (TestJvm jvm = new TestJvm("-javaagent:" + new File(target, "profiling-server-agent.jar"))) {
            // The trailing "" makes the joined text end in a newline, so the last command is a
            // full line. The allocation trace command is the one expected to fail.
            String commands = String.join("\n", "start profiling dest=" + prf, "start thread dump trace",
                    "print profiling traces", "print profiling information", "start allocation trace",
                    "dump class statistic", "dump heap", "create snapshot", "stop profiling", "");
            InputStream in = System.in;
            // The interactive console reads its commands from System.in; the original stream comes
            // back in finally.
            System.setIn(new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8)));
            try {
                session = output(() -> new JvmProfConsole().startInteractive(
                        new CommandLineArguments(new String[] { "-pid", String.valueOf(jvm.pid()) })));
            } finally {
                System.setIn(in);
            }
            File cmd = tmp.newFile("cmd.txt");
            // The command text is ASCII only, so the platform default charset writes the same
            // bytes.
            Files.write(cmd.toPath(), "start profiling\nprint profiling information\ndisplay vms\nstop profiling\n".getBytes());
            // A separate -dest keeps the batch run from overwriting run.prf, which the other tests
            // read.
            batch = output(() -> new JvmProfConsole().startNonInteractive(new CommandLineArguments(new String[] {
                "-pid", String.valueOf(jvm.pid()), "-cmd", cmd.getPath(), "-dest", tmp.getRoot() + "/batch.prf" })));
        }
    }

    @Test
    public void jvmprofAttachesAndProfiles() {
        assertTrue(session, session.contains("Profiling traces started by JvmProf:\n\n1: thread dumps trace\n"));
        assertTrue(session, session.contains("Number of active profiling runs : 1\n"));
        assertTrue(session, session.contains("Command was not executed successfully: Not supported by this VM: enable alloc trace"));
        // Occurrences are counted as pieces minus one; this holds because each message is followed
        // by more text, and split drops only empty trailing pieces.
        assertEquals(session, 1, session.split("Command was not executed").length - 1);
        assertTrue(prf.length() > 0);
    }

    @Test
    public void batchRunPrintsTheProfilingInformation() {
        // startsWith pins that the profiling information is the first thing the batch run prints.
        assertTrue(batch, batch.startsWith("Number of active profiling runs : ") && !batch.contains("Failure"));
    }

    @Test
    public void reportFindsTheSnapshots() throws Exception {
        File csv = new File(tmp.getRoot(), "classes.csv");
        String report = output(() -> JvmProfReport.run(new String[] { "-c", "info;open class statistic snapshot;"
                + "goto class statistic;select all;export selection as csv to " + csv, prf.getPath() }));
        // (?s) lets .* cross lines; the snapshot sections must appear in this order, each with its
        // named entry.
        assertTrue(report, report.matches("(?s).*hprof dump snapshots:\n +heapDump.hprof .*class statistic snapshots:\n"
                + " +ClassStatisticDump .*thread dump snapshots:\n +New Snapshot .*\n +Thread Dumps Snapshot 1 .*"));
        String classes = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // The commas on both sides make these whole CSV fields, so a class such as
        // java.lang.StringBuilder cannot match.
        assertTrue(classes, classes.contains(",java.lang.String,") && classes.contains(",java.lang.Thread,"));
    }

    @Test
    public void packetDumperShowsTheThreads() throws Exception {
        String packets = output(() -> PacketDumper.main(new String[] { "-t", prf.getPath() }));
        assertTrue(packets, packets.matches("(?s).*Status +: Sleeping\n +Priority +: NORM_PRIORITY\n +Daemon +: false\n +Name +: main\n.*"));
        assertTrue(packets, packets.contains("Name               : Signal Dispatcher"));
    }

    @Test
    public void hprofDumpWriterExtractsTheHeap() throws Exception {
        String prefix = new File(tmp.getRoot(), "heap").getPath();
        String text = output(() -> HprofDumpWriter.main(new String[] { "--prefix=" + prefix, prf.getPath() }));
        // matches() needs the whole output to be this one line, so exactly one dump, number 0, is
        // extracted; the groups take its size and object count.
        Matcher m = Pattern.compile("Creating heap dump '" + Pattern.quote(prefix) + "-0.hprof' ... size (\\d+) .*contains (\\d+) objects\n").matcher(text);
        assertTrue(text, m.matches());
        byte[] hprof = Files.readAllBytes(new File(prefix + "-0.hprof").toPath());
        // The printed size has to equal the length of the written file.
        assertEquals(Long.parseLong(m.group(1)), hprof.length);
        assertTrue(Long.parseLong(m.group(2)) > 1000);
        // The first 18 bytes are the hprof format line without its NUL.
        assertEquals("JAVA PROFILE 1.0.2", new String(hprof, 0, 18, StandardCharsets.US_ASCII));
    }

    /**
     * Like Runnable, but run may throw checked exceptions, so lambdas can call main methods that
     * declare Exception.
     */
    interface Job {
        void run() throws Exception;
    }

    /** What a job prints to System.out and System.err. */
    static String output(Job job) throws Exception {
        // Both streams go to one buffer, so error text shows in assertion messages; finally
        // restores the originals even if the job throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(bytes, true, "UTF-8");
        System.setOut(capture);
        System.setErr(capture);
        try {
            job.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return bytes.toString("UTF-8");
    }
}
