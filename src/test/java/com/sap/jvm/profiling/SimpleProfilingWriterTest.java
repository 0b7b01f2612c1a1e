/*
 * Writes small profiling files with SimpleProfilingWriter and reads them back through other
 * readers: the binary packet dumper, whose standard-output report is captured, ProfilingFactory's
 * session reader, and PacketDumper's main run in a separate JVM. Each writer is driven as
 * ensureMethod, then startPacket, the packet's fields and finalizePacket, and close before the
 * file is read.
 */
package com.sap.jvm.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.method.event.MethodCoverageEvent;
import com.sap.jvm.profiling.net.event.ReverseHostLookupFailureEvent;
import com.sap.jvm.profiling.tools.internal.BinaryPacketDumper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A profiling file written by SimpleProfilingWriter (header, then deflated class, method and
 * sample packets) is copied packet by packet by the tree's packet dumper, which names the packet
 * types; the project's reader reads the copy. The writer's own main writes random methods, which
 * the packet dumper reads back.
 */
public class SimpleProfilingWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenPacketsAreReadBack() throws Exception {
		File prf = tmp.newFile("test.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		// ensureMethod comes first, so the class and method packets counted in the report are
		// written ahead of the coverage packet that refers to the method.
		writer.ensureMethod("a.b.Klass", "run", "()V", null, false);
		writer.startPacket((short) 0x01FD);
		writer.writeMethod("a.b.Klass", "run", "()V");
		writer.finalizePacket();
		// close must run before any reader opens the file, so that everything written has reached
		// it.
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The dumper reports on standard output, so that is captured as UTF-8 and restored in
		// finally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		File copy = new File(tmp.getRoot(), "dump.prf");
		try {
			BinaryPacketDumper.main(new String[] { prf.getPath(), copy.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		// java.lang.Object and a.b.Klass
		assertTrue(report, report.contains("Found and dumped 2 packets of type 400 (NON_ARRAY_CLASS_OBJECT_TAG)"));
		assertTrue(report, report.contains("Found and dumped 1 packets of type 408 (METHOD_OBJECT_TAG)"));
		assertTrue(report, report.contains("Found and dumped 1 packets of type 509 (METHOD_COVERAGE_EVENT_TAG)"));
		// The reader gets the dumper's copy rather than the written file, so the copy must be a
		// readable profiling file too. The first packet it returns is the coverage event, with the
		// class and method resolved into its text.
		ProfilingReader reader = ProfilingFactory.createSession(copy.getPath()).getReader();
		ProfilingPacket packet = reader.nextPacket();
		assertEquals("a.b.Klass.run()void", ((MethodCoverageEvent) packet).getMethodObject().toString());
	}

	@Test
	public void readsIPv6ReverseLookupFailure() throws Exception {
		File prf = tmp.newFile("lookup.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		// This packet type is read back as a ReverseHostLookupFailureEvent, as the cast below
		// requires. It holds two longs of address followed by the duration.
		writer.startPacket((short) 783);
		writer.writeInt64(0x20010db800000000L); // 2001:db8::1
		writer.writeInt64(1L);
		writer.writeInt64(25L);                 // duration
		writer.finalizePacket();
		writer.close();

		ProfilingPacket packet = ProfilingFactory.createSession(prf.getPath()).getReader().nextPacket();
		ReverseHostLookupFailureEvent event = (ReverseHostLookupFailureEvent) packet;
		// The address spans two longs, so the event must report it as not IPv4.
		assertFalse(event.isIPv4());
		assertEquals(25L, event.getDuration());
	}

	@Test(timeout = 60000)
	public void mainWritesReadableFile() throws Exception {
		// main writes "E:\tmp64\test.prf", a file of that name in the current folder here
		assertEquals("", run(SimpleProfilingWriter.class.getName(), "2"));
		String dump = run("com.sap.jvm.profiling.tools.PacketDumper", "E:\\tmp64\\test.prf");
		// Splitting with limit -1 counts every occurrence of "method coverage event". Main run
		// with the argument 2 must give two.
		assertEquals(dump, 2, dump.split("method coverage event", -1).length - 1);
		// (?s) and \R let the match span lines. Each method line must show a lowercase dotted
		// name, only commas between the parentheses, and a void result.
		assertTrue(dump, dump.matches("(?s).*    Method : [a-z.]+\\(,*\\)void\\R.*"));
	}

	/** Runs a main class in its own process inside the temporary folder; returns its output. */
	private String run(String mainClass, String arg) throws Exception {
		// The child runs on the same java binary and class path as the test, so it sees the same
		// classes.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File output = new File(tmp.getRoot(), "output.txt");
		// The working directory is the temporary folder, so main's fixed output name lands there.
		// Standard error is merged into output.txt, whose text is returned.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass, arg)
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(output).start();
		// If the child hasn't ended within 30 seconds, waitFor returns false and the test fails. A
		// non-zero exit fails it with the child's output as the message.
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		assertEquals(text, 0, process.exitValue());
		return text;
	}
}
