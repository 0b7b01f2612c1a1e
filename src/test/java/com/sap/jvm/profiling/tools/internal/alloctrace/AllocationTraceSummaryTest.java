/*
 * Writes a profiling file with one class, two stack traces and two allocation events, runs
 * AllocationTraceSummary.main with -c, -s and -a, and checks the totals and the class histogram in
 * the printed text. The class and stack ids come from the writer's ensureClass and writeStackTrace
 * and are reused in the packets. The event counts and the 24-byte size the test expects combine
 * into the totals below.
 */
package com.sap.jvm.profiling.tools.internal.alloctrace;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.SimpleProfilingWriter;
import com.sap.jvm.profiling.SimpleProfilingWriter.SimpleStackFrame;

/**
 * AllocationTraceSummary on a profiling file with allocation events written by
 * SimpleProfilingWriter: one single allocation (packet 514) and one event of three allocations
 * (packet 527) on two stack traces; the written classes have an instance size of 24 bytes.
 */
public class AllocationTraceSummaryTest {

	/**
	 * The .prf file is removed with this folder after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void summarizesAllocations() throws Exception {
		File prf = tmp.newFile("alloc.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		long klass = writer.ensureClass("a.b.Item", "Item.java");
		// With three frames this is the longest trace, giving "Maximum stack trace size: 3".
		int stack1 = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Item", "<init>", "()V", (short) 3, null, false),
				new SimpleStackFrame("a.b.Main", "run", "()V", (short) 7, null, false),
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 9, null, false) });
		// A second, different trace makes the expected counts 2 stack traces and 2 allocation
		// sites.
		int stack2 = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Item", "<init>", "()V", (short) 3, null, false),
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 11, null, false) });
		// Packet 514 holds one allocation: a stack id, a class id, a 16-bit 1 and an 8-bit 0.
		writer.startPacket((short) 514);
		writer.writeInt32(stack1);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		writer.writeInt8(0);
		writer.finalizePacket();
		writer.startPacket((short) 527);
		writer.writeInt32(stack2);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		// This 3 is the number of allocations in packet 527, so the totals are 1 + 3 = 4 objects
		// and 4 × 24 = 96 bytes.
		writer.writeUint16(3);
		writer.writeInt8(0);
		writer.finalizePacket();
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// Output goes to the buffer only while main runs and is restored in finally, even if
			// main throws.
			AllocationTraceSummary.main(new String[] { "-c", "-s", "-a", prf.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		// The labels are padded to one width and the lines end in "\n", so each assertion pins
		// both the label and the value.
		assertTrue(report, report.contains("Nr of allocated non-array objects  : 4\n"));
		assertTrue(report, report.contains("Size of allocated non-array objects: 96\n"));
		assertTrue(report, report.contains("Maximum stack trace size           : 3\n"));
		assertTrue(report, report.contains("Number of stack traces             : 2\n"));
		assertTrue(report, report.contains("Number of allocation sites         : 2\n"));
		// the histogram weighs each event by its allocations, as the totals do
		assertTrue(report, report.contains("             4 |              96 | a.b.Item\n"));
	}
}
