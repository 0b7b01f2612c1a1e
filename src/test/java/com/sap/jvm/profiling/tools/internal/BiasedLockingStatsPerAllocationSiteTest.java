/*
 * Writes a profiling file in which one object is allocated at one site and entered three times,
 * runs BiasedLockingStatsPerAllocationSite.main on it and checks the totals and the per-site line.
 * The stack trace id, packed into the low bits of the object id, lets the tool tie every enter
 * event back to the allocation site. Output is captured from System.out while main runs.
 */
package com.sap.jvm.profiling.tools.internal;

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
 * BiasedLockingStatsPerAllocationSite on a profiling file where one object is allocated, locked
 * twice by thread 1 (first acquire, then a biased one) and once by thread 2 (a revoke): the
 * allocation site gets 1 biased acquire, 2 non-biased acquires and 1 revoke.
 */
public class BiasedLockingStatsPerAllocationSiteTest {

	/**
	 * Holds the generated .prf file for one test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsAcquiresAndRevokesPerSite() throws Exception {
		File prf = tmp.newFile("bias.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		long klass = writer.ensureClass("a.b.Lock", "Lock.java");
		int stack = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 4, null, false) });
		// the low 26 bits of an allocated object's id hold its stack trace id
		long objectId = (1L << 26) | stack;
		// Packet 510 registers the allocation under objectId with the class id; the enter packets
		// below name the same id.
		writer.startPacket((short) 510);
		writer.writeInt64(objectId);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		writer.writeInt8(0);
		writer.finalizePacket();
		// Two enters from thread 1, then one from thread 2: that order gives the 1 biased, 2
		// non-biased and 1 revoke counts expected below.
		writeSlowEnter(writer, stack, 1, objectId);
		writeSlowEnter(writer, stack, 1, objectId);
		writeSlowEnter(writer, stack, 2, objectId);
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			BiasedLockingStatsPerAllocationSite.main(new String[] { prf.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		// The labels are padded to one width and the lines end in "\n", so the match includes the
		// spacing and the exact count.
		assertTrue(report, report.contains("Nr. of successful biased acquires : 1\n"));
		assertTrue(report, report.contains("Nr. of bias revokes               : 1\n"));
		assertTrue(report, report.contains("Nr. of enter events               : 3\n"));
		// The score may be negative, so -? is allowed; the class line must follow the method it
		// belongs to.
		assertTrue(report, report.matches("(?s).*\\s1 B +2 N +1 R +1 A +0 H score +-?\\d+ : a\\.b\\.Main\\.main.*Class .*Lock.*"));
	}

	/**
	 * The same packet layout as the checker test: a 32-bit stack id, a 16-bit thread, then a
	 * 64-bit object id.
	 */
	private static void writeSlowEnter(SimpleProfilingWriter writer, int stack, int thread, long objectId) throws Exception {
		writer.startPacket((short) 652);
		writer.writeInt32(stack);
		writer.writeUint16(thread);
		writer.writeInt64(objectId);
		writer.finalizePacket();
	}
}
