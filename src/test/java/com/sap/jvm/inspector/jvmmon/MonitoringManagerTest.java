package com.sap.jvm.inspector.jvmmon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The board dumper's job: a manager watching the local host hands a new listener its first
 * snapshot of the local VMs and then the per-cycle changes.
 */
public class MonitoringManagerTest {

	@Test
	public void localListenerGetsSnapshotAndChanges() throws Exception {
		MonitoringManager manager = new MonitoringManager(200);
		BlockingQueue<MonitoredVm[][]> calls = new ArrayBlockingQueue<>(100);
		try {
			manager.addListener((newVms, changedVms, deletedVms) -> calls.offer(new MonitoredVm[][] { newVms, changedVms, deletedVms }));
			manager.addLocal();

			MonitoredVm[][] first = calls.poll(10, TimeUnit.SECONDS);
			assertNotNull("no first snapshot", first);
			for (MonitoredVm vm : first[0]) {
				assertTrue(vm.getBoard().getPid() > 0);
			}
			// The local controller is taken up and the update cycle goes on.
			assertNotNull("no update after the snapshot", calls.poll(10, TimeUnit.SECONDS));
			assertFalse(manager.isClosed());
		} finally {
			manager.close();
		}
		assertTrue(manager.isClosed());
	}
}
