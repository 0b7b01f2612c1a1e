/*
 * Starts a JVM and points a MonitoringManager at the local host, with the board dumper and a
 * recording listener attached. The recording listener offers each call's new, changed and deleted
 * arrays to a queue. The first entry is the snapshot, and later entries mark update cycles. The
 * test keeps polling them until the dumper's line for the started JVM appears on the captured
 * standard output, then closes the manager.
 */
package com.sap.jvm.inspector.jvmmon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.impl.jvmmon.BoardDumper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The board dumper's job: a manager watching the local host hands a new listener its first
 * snapshot of the local VMs and then the per-cycle changes, in which the dumper prints the board
 * of a VM that the test started.
 */
public class MonitoringManagerTest {

	@Test(timeout = 60000)
	public void localListenerGetsSnapshotAndChanges() throws Exception {
		MonitoringManager manager = new MonitoringManager(200);
		BlockingQueue<MonitoredVm[][]> calls = new ArrayBlockingQueue<>(100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		try (TestJvm jvm = new TestJvm()) {
			// Standard output is swapped before the dumper is added, because the dumper prints
			// there, and it is restored in finally so later output reaches the console again.
			System.setOut(new PrintStream(out, true));
			manager.addListener(new BoardDumper());
			manager.addListener((newVms, changedVms, deletedVms) -> calls.offer(new MonitoredVm[][] { newVms, changedVms, deletedVms }));
			manager.addLocal();

			MonitoredVm[][] first = calls.poll(10, TimeUnit.SECONDS);
			assertNotNull("no first snapshot", first);
			// Every VM in the snapshot's new list must already carry a board with a real pid.
			for (MonitoredVm vm : first[0]) {
				assertTrue(vm.getBoard().getPid() > 0);
			}
			// The local controller is taken up and the update cycle goes on; the dumper prints the
			// started VM's board once a cycle finds it.
			String found = "Found new board for pid " + jvm.pid() + " and class " + TestJvm.class.getName();
			while (!out.toString().contains(found)) {
				// Each pass must see another listener call within ten seconds. A missing cycle
				// fails the test with everything printed so far.
				assertNotNull("no update after the snapshot: " + out, calls.poll(10, TimeUnit.SECONDS));
			}
			assertFalse(manager.isClosed());
		} finally {
			System.setOut(stdout);
			manager.close();
		}
		assertTrue(manager.isClosed());
	}
}
