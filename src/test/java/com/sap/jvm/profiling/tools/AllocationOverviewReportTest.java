/*
 * Writes a small profiling file with SimpleProfilingWriter, runs AllocationOverviewReport on it in
 * a child JVM with the test's own class path, and checks the printed text. Both tests build the
 * same file: one class, two single-frame stacks, and one allocation packet per stack. The child's
 * output goes to a file that is reread every 50 ms, for at most 30 seconds, until seven complete
 * lines are present or the child has stopped. The child is then always killed in finally.
 */
package com.sap.jvm.profiling.tools;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.SimpleProfilingWriter;
import com.sap.jvm.profiling.SimpleProfilingWriter.SimpleStackFrame;

/**
 * AllocationOverviewReport --nr=2 on a profiling file where a.A.x and b.B.y each allocate two
 * objects of 24 bytes: both methods pass the threshold (96 / 2 / 5 = 9 bytes), and the first set
 * the random search tries, the only one there is, covers all bytes with no overlap and is printed
 * with both methods. The program then goes on searching until it exits the process, so it runs in
 * its own process, which is ended once the set has been printed.
 */
public class AllocationOverviewReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsMethodsCoveringTheAllocations() throws Exception {
		File prf = tmp.newFile("alloc.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		// The returned class id is what the allocation packets refer to.
		long klass = writer.ensureClass("a.Item", "Item.java");
		int stackA = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.A", "x", "()V", (short) 3, null, false) });
		int stackB = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("b.B", "y", "()V", (short) 5, null, false) });
		for (int stack : new int[] { stackA, stackB }) {
			writer.startPacket((short) 527); // two allocations of a.Item
			writer.writeInt32(stack);
			writer.writeInt64(klass);
			writer.writeUint16(1);
			writer.writeUint16(2);
			writer.writeInt8(0);
			writer.finalizePacket();
		}
		// The writer is closed before the child starts, so the file is complete when it is read.
		writer.close();

		// The child runs on the same Java installation as the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File output = new File(tmp.getRoot(), "output.txt");
		// redirectErrorStream sends stderr to the same file, so a stack trace from the child
		// appears in the assertion message.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				AllocationOverviewReport.class.getName(), "--nr=2", prf.getPath())
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(output).start();
		String expected = "96\n2 methods have size >= 9\nReduced to 2 methods\nUsing 2 reduced stack traces\n0 1.0 0.0 1.0\n";
		String text = "";
		try {
			// Only elapsed time matters, so nanoTime is used; the limit keeps a hung child from
			// blocking the build.
			long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
			while (System.nanoTime() < end) {
				text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
				// Seven lines are the five fixed ones plus the two method lines; requiring a
				// trailing newline avoids judging a line that is still being written.
				if (!process.isAlive() || (text.endsWith("\n") && text.split("\n").length >= 7)) {
					break;
				}
				Thread.sleep(50);
			}
		} finally {
			// Ends the child whether or not it is still searching, and waits for it so the
			// temporary folder can be removed.
			process.destroyForcibly().waitFor();
		}
		assertTrue(text, text.startsWith(expected));
		// The two method lines follow the fixed header in either order, so each is looked for
		// separately.
		String methods = text.substring(expected.length());
		assertTrue(text, methods.contains("a.A.x()void\n"));
		assertTrue(text, methods.contains("b.B.y()void\n"));
	}

	@Test
	public void printsAllMethodsWhenFewerThanRequested() throws Exception {
		File prf = tmp.newFile("few.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		long klass = writer.ensureClass("a.Item", "Item.java");
		int stackA = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.A", "x", "()V", (short) 3, null, false) });
		int stackB = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("b.B", "y", "()V", (short) 5, null, false) });
		// Same file as in the first test.
		for (int stack : new int[] { stackA, stackB }) {
			writer.startPacket((short) 527);
			writer.writeInt32(stack);
			writer.writeInt64(klass);
			writer.writeUint16(1);
			writer.writeUint16(2);
			writer.writeInt8(0);
			writer.finalizePacket();
		}
		writer.close();

		// --nr=3 with only two candidate methods: the set of both is printed.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File output = new File(tmp.getRoot(), "few.txt");
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				AllocationOverviewReport.class.getName(), "--nr=3", prf.getPath())
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(output).start();
		// With --nr=3 the threshold drops: 96 / 3 / 5 = 6.4, shown as 6; only "0 " is fixed on the
		// next line.
		String expected = "96\n2 methods have size >= 6\nReduced to 2 methods\nUsing 2 reduced stack traces\n0 ";
		String text = "";
		try {
			long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
			while (System.nanoTime() < end) {
				text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
				if (!process.isAlive() || (text.endsWith("\n") && text.split("\n").length >= 7)) {
					break;
				}
				Thread.sleep(50);
			}
		} finally {
			process.destroyForcibly().waitFor();
		}
		assertTrue(text, text.startsWith(expected));
		assertTrue(text, text.contains("a.A.x()void\n") && text.contains("b.B.y()void\n"));
	}
}
