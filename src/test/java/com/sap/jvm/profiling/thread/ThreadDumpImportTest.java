/*
 * Writes small thread dump texts into a temporary folder, runs them through the parser from
 * ThreadDumpFactory.create(), and checks the generated profiling files and, where one was written,
 * the import log. The first test covers io and socket lines in a full two-thread import. The
 * second covers a dump in which the VM starts again partway through, and the third a thread
 * without frames followed directly by the next thread's header. The log text is passed as the
 * assertion message, so a failure shows what the importer reported.
 */
package com.sap.jvm.profiling.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imports a thread dump text file the way the workbench's import page does: the parser from
 * ThreadDumpFactory turns the dump into a profiling file.
 */
public class ThreadDumpImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importsThreadDumpIntoProfilingFile() throws Exception {
		File dump = tmp.newFile("dump.txt");
		// Lines are joined with \n and the list ends with an empty string, so the last line also
		// ends in a newline.
		Files.write(dump.toPath(), String.join("\n",
				"Thread dump triggered at 2012-09-27 13:56:02",
				"",
				"\"main\" prio=5 cpu=120.00 ms elapsed=3.50 s",
				"io= file i/o: 0/0 B, net i/o: 2/3 KB, files opened:0, socks opened:1",
				"id=1 prio=5 tid=0x1000 nid=0x2000",
				"   java.lang.Thread.State: RUNNABLE",
				"\tat java.net.SocketInputStream.socketRead0(Native Method)",
				"\t- socket localhost/127.0.0.1:51234 -> example.org/93.184.216.34:443",
				"\tat Main.main(Main.java:10)",
				"",
				"\"Finalizer\" daemon prio=8 cpu=0.50 ms elapsed=3.40 s",
				"io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
				"id=3 prio=8 tid=0x3000 nid=0x4000",
				"   java.lang.Thread.State: WAITING (on object monitor)",
				"\tat java.lang.Object.wait(Native Method)",
				"\t- waiting on <0x00007f6e5b4f00e8> (a java.lang.ref.ReferenceQueue$Lock)",
				"\tat java.lang.ref.Finalizer$FinalizerThread.run(Finalizer.java:216)",
				"").getBytes(StandardCharsets.US_ASCII));
		// The log is not created here; the read below falls back to empty text if the importer
		// wrote no log.
		File log = new File(tmp.getRoot(), "import.log");

		ThreadDumpFileParser parser = ThreadDumpFactory.create();
		assertTrue(parser.parseFirstTimestamp(dump.getPath()) > 0);
		// Output goes to the temporary root, so the generated files are deleted along with the
		// folder.
		String[] generated = parser.parseProfilingFiles(new String[] { dump.getPath() }, tmp.getRoot().getPath(), null,
				log.getPath(), 1, 6, 0, null);

		String logText = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		assertNotNull(logText, generated);
		// One dump header is expected to give exactly one generated file.
		assertEquals(logText, 1, generated.length);
		assertTrue(new File(generated[0]).length() > 0);
		// Every line, the state and socket lines too, was taken by a line parser.
		assertTrue(logText, logText.contains("Skipped 0 unknown line(s)") && logText.contains("(number of Threads: 2)"));
		// Lower-casing lets the check catch "Error" and "ERROR" as well.
		assertTrue(logText, !logText.toLowerCase().contains("error"));
	}

	@Test
	public void secondVmStartupGetsItsOwnFileUnderFixedName() throws Exception {
		// A one-thread dump, reused three times to build the file.
		String threadDump = String.join("\n",
				"Thread dump triggered at 2012-09-27 13:56:02",
				"",
				"\"main\" prio=5 cpu=120.00 ms elapsed=3.50 s",
				"id=1 prio=5 tid=0x1000 nid=0x2000",
				"   java.lang.Thread.State: RUNNABLE",
				"\tat Main.main(Main.java:10)",
				"");
		File dump = tmp.newFile("dump.txt");
		// Two dumps, then the VM start line, then a third dump: the parser has to put the run
		// after the restart into a file of its own, even though the fixed name "run.prf" is given.
		Files.write(dump.toPath(), (threadDump + threadDump + "SfCJavaVm: Java VM started.\n" + threadDump)
				.getBytes(StandardCharsets.US_ASCII));

		// No log path is passed, so no log is asked for here.
		String[] generated = ThreadDumpFactory.create().parseProfilingFiles(new String[] { dump.getPath() },
				tmp.getRoot().getPath(), "run.prf", null, 1, 6, 0, null);

		// The HashSet drops repeated paths, so 2 means two different files rather than two
		// entries.
		assertEquals(Arrays.toString(generated), 2, new HashSet<String>(Arrays.asList(generated)).size());
	}

	@Test
	public void importsThreadWithoutStackFollowedByNextThread() throws Exception {
		File dump = tmp.newFile("dump.txt");
		// Signal Dispatcher has a state line but no frames, and main's header follows it at once,
		// with no blank line in between.
		Files.write(dump.toPath(), String.join("\n",
				"Thread dump triggered at 2012-09-27 13:56:02",
				"",
				"\"Signal Dispatcher\" daemon prio=9 cpu=0.00 ms elapsed=3.50 s",
				"io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
				"id=4 prio=9 tid=0x5000 nid=0x6000",
				"   java.lang.Thread.State: RUNNABLE",
				"\"main\" prio=5 cpu=120.00 ms elapsed=3.50 s",
				"io= file i/o: 0/0 B, net i/o: 0/0 B, files opened:0, socks opened:0",
				"id=1 prio=5 tid=0x1000 nid=0x2000",
				"   java.lang.Thread.State: RUNNABLE",
				"\tat Main.main(Main.java:10)",
				"").getBytes(StandardCharsets.US_ASCII));
		File log = new File(tmp.getRoot(), "import.log");

		String[] generated = ThreadDumpFactory.create().parseProfilingFiles(new String[] { dump.getPath() },
				tmp.getRoot().getPath(), null, log.getPath(), 1, 6, 0, null);

		String logText = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		assertNotNull(logText, generated);
		// The importer leaves out threads without frames, so only main is counted.
		assertTrue(logText, logText.contains("Skipped 0 unknown line(s)") && logText.contains("name main"));
		// The lower-cased log must not mention an error.
		assertTrue(logText, !logText.toLowerCase().contains("error"));
	}
}
