package com.sap.jvm.profiling.tools.internal;

import static org.junit.Assert.assertEquals;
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
 * BiasedLockingChecker (with site details) on a profiling file where one object is allocated,
 * locked twice by thread 1 and once by thread 2: the simulation counts two biased lock operations
 * (the first one biasing) and one revoke, for the file and for the allocation site.
 */
public class BiasedLockingCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void simulatesBiasAndRevoke() throws Exception {
		File prf = tmp.newFile("bias.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		long klass = writer.ensureClass("a.b.Lock", "Lock.java");
		int stack = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 4, null, false) });
		// the low 26 bits of an allocated object's id hold its stack trace id
		long objectId = (1L << 26) | stack;
		writer.startPacket((short) 510);
		writer.writeInt64(objectId);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		writer.writeInt8(0);
		writer.finalizePacket();
		writeSlowEnter(writer, stack, 1, objectId);
		writeSlowEnter(writer, stack, 1, objectId);
		writeSlowEnter(writer, stack, 2, objectId);
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			BiasedLockingChecker.main(new String[] { "-s", prf.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		assertTrue(report, report.matches("(?s)Result for file '.*bias\\.prf'\\RNumber of allocations: 1\\RNumber of lock operations: 3\\R.*"));
		assertTrue(report, report.contains("Number of biased lock operations: 2 ("));
		assertTrue(report, report.contains("Number of initial biasing lock operations: 1 ("));
		assertTrue(report, report.contains("Number of revokes: 1"));
		// site details: the simulated result follows the site it belongs to
		assertTrue(report, report.matches("(?s).*Allocated class: a\\.b\\.Lock\\RStack index 1\\Ra\\.b\\.Main\\.main.*\\RNumber of allocations: 1\\R.*"));
	}

	/** With both class reset counts set, the first reset (at the bias owner's second lock) does not stop the run. */
	@Test
	public void resetsClassCountsTogether() throws Exception {
		File prf = tmp.newFile("reset.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		long klass = writer.ensureClass("a.b.Lock", "Lock.java");
		int stack = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 4, null, false) });
		long objectId = (1L << 26) | stack;
		writer.startPacket((short) 510);
		writer.writeInt64(objectId);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		writer.writeInt8(0);
		writer.finalizePacket();
		writeSlowEnter(writer, stack, 1, objectId);
		writeSlowEnter(writer, stack, 1, objectId);
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			BiasedLockingChecker.main(new String[] { "--black-list-per-class-reset-lock-count=1",
					"--class-reset-revoke-count=1", prf.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		assertTrue(report, report.contains("Number of biased lock operations: 2 ("));
	}

	/** A full GC with debiasing counts an object as unbiased only if it had a locker, thread 0 too. */
	@Test
	public void fullGcCountsOnlyObjectsWithALocker() {
		BiasedLockingChecker.Config cfg = new BiasedLockingChecker.Config();
		cfg.debiasAtFullGc = true;
		BiasedLockingChecker.State state = new BiasedLockingChecker.State(cfg);
		BiasedLockingChecker.ObjectInfo neverLocked = new BiasedLockingChecker.ObjectInfo(false, 1, 1);
		neverLocked.biasable = true;
		BiasedLockingChecker.ObjectInfo biasedToThread0 = new BiasedLockingChecker.ObjectInfo(false, 1, 1);
		biasedToThread0.biasable = true;
		biasedToThread0.threadIndex = 0;
		state.objs.put(1L, neverLocked);
		state.objs.put(2L, biasedToThread0);
		state.fullGcPerformed(new BiasedLockingChecker.Result());
		assertEquals(0, neverLocked.nrOfUnbiasedAtFullGc);
		assertEquals(1, biasedToThread0.nrOfUnbiasedAtFullGc);
	}

	private static void writeSlowEnter(SimpleProfilingWriter writer, int stack, int thread, long objectId) throws Exception {
		writer.startPacket((short) 652);
		writer.writeInt32(stack);
		writer.writeUint16(thread);
		writer.writeInt64(objectId);
		writer.finalizePacket();
	}
}
