/*
 * Writes a profiling file with SimpleProfilingWriter holding two ReentrantLock enter events and
 * one entered event, runs FindBlockingReentrantLocks.main on it with System.out captured, and
 * checks the report. writeEnter lays out one enter packet, while the entered packet is written
 * inline.
 */
package com.sap.jvm.profiling.tools;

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
 * FindBlockingReentrantLocks on a profiling file with ReentrantLock enter events of threads 1 and
 * 2 and an entered event of thread 1 only: just the enter event of thread 2 is reported.
 */
public class FindBlockingReentrantLocksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsEnterWithoutEntered() throws Exception {
		File prf = tmp.newFile("locks.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		int stack = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Worker", "lock", "()V", (short) 5, null, false) });
		// Thread 1 locks object 0x11 at time 100 and thread 2 locks object 0x22 at time 200, on
		// the same stack.
		writeEnter(writer, 1, 100L, stack, 0x11L);
		writeEnter(writer, 2, 200L, stack, 0x22L);
		// entered event (627) of thread 1
		writer.startPacket((short) 627);
		// Thread 1 enters at time 300, after both enter events; thread 2 never does.
		writer.writeUint16(1);
		writer.writeInt64(300L);
		writer.writeInt64(0L);
		writer.finalizePacket();
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped so the report can be read, and it is restored in finally even if
		// main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			FindBlockingReentrantLocks.main(new String[] { prf.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		// Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one
		// counts the occurrences.
		assertEquals(report, 1, report.split("reentrant lock enter event", -1).length - 1);
		assertTrue(report, report.matches("(?s).*Blocked Thread +: Thread index 2\\R.*"));
		// 34 is 0x22, the object of thread 2.
		assertTrue(report, report.matches("(?s).*Object id +: 34\\R.*"));
	}

	/** A ReentrantLock enter event (626): thread, time stamp, no blocker, stack, safepoint time, object id, lock count. */
	private static void writeEnter(SimpleProfilingWriter writer, int thread, long time, int stack, long objectId) throws Exception {
		writer.startPacket((short) 626);
		writer.writeUint16(thread);
		writer.writeInt64(time);
		writer.writeBoolean(false);
		writer.writeInt32(stack);
		writer.writeInt64(0L);
		// The object id is written shifted left by 26 bits; the report prints it unshifted.
		writer.writeInt64(objectId << 26);
		writer.writeInt64(1L);
		writer.finalizePacket();
	}
}
