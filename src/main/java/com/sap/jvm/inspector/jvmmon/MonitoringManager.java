/*
 * Keeps one MonitoringController per host and merges their VM board changes into a single listener
 * stream. Each controller gets its own thread running updateController, which fetches changes into
 * pendingChanges and then waits. A self-rescheduling update cycle does the rest: it wakes those
 * threads with notifyAll and sleeps half the interval. It then folds the pending changes into
 * livingVms, drops disabled controllers with no VMs left, promotes queued controllers from
 * toBeAdded and notifies listeners outside the lock. New listeners wait in newListeners until the
 * next cycle, when they first receive every VM known at its start as new.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.jvmmon.MonitoringController.BoardChange;
import com.sap.jvm.inspector.jvmmon.MonitoringController.BoardChanges;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * High level access to several monitored VMs on localhost and multiple remote hosts.
 */
public class MonitoringManager {

	/**
	 * Shared zero-length array passed as the changed and deleted lists when a new listener gets
	 * its initial snapshot.
	 */
	private static final MonitoredVm[] EMPTY = new MonitoredVm[0];
	private final Set<MonitoringListener> listeners = new HashSet<MonitoringListener>();
	/**
	 * Listeners registered since the last cycle; update moves them into listeners only after
	 * handing them their initial snapshot.
	 */
	private final Set<MonitoringListener> newListeners = new HashSet<MonitoringListener>();

	private final Map<HostSpec, MonitoringController> controllers = new HashMap<HostSpec, MonitoringController>();
	/**
	 * Controllers queued by addController; update moves each into controllers once no controller
	 * for the same host spec remains there.
	 */
	private final Map<HostSpec, MonitoringController> toBeAdded = new HashMap<HostSpec, MonitoringController>();
	/**
	 * A null value tells the controller's worker thread to fetch the next changes, a non-null
	 * value holds changes waiting for update, and a missing key tells the worker to stop; keys
	 * compare by identity.
	 */
	private final Map<MonitoringController, BoardChanges> pendingChanges = new IdentityHashMap<MonitoringController, BoardChanges>();
	/**
	 * Last known live VMs per controller, rebuilt by update on every cycle.
	 */
	private final Map<MonitoringController, MonitoredVm[]> livingVms = new IdentityHashMap<MonitoringController, MonitoredVm[]>();
	private final int updateInterval;

	/**
	 * Read by worker threads without the lock, so volatile makes close visible to them.
	 */
	private volatile boolean isClosed;

	public MonitoringManager(int updateInterval) {
		this.updateInterval = updateInterval;
		// The first cycle starts after a full interval; later ones are rescheduled after half the
		// interval, because update itself sleeps the other half.
		runUpdate(updateInterval);
	}

	/**
	 * Queues the controller unless this same instance is already queued; a different queued
	 * controller for the host is replaced with a warning. If a controller that is not disabled
	 * already serves the host, the request is dropped with a warning, though a replacement made
	 * just before stays queued.
	 */
	private synchronized void addController(MonitoringController controller) {
		MonitoringController tbaCon = toBeAdded.get(controller.getHostSpec());
		if (tbaCon != null) {
			if (tbaCon == controller) {
				// Already added
				return;
			} else {
				Trace.get(getClass()).warn("Adding monitoring controller " + controller + ", but different controller " + tbaCon + " was to be added.");
				toBeAdded.put(controller.getHostSpec(), controller);
			}
		}
		MonitoringController oldController = controllers.get(controller.getHostSpec());
		if (oldController != null && !oldController.isDisabled()) {
			Trace.get(getClass()).warn("Adding monitoring controller " + controller + ", but old controller " + oldController + " not yet disabled.");
			return;
		}
		toBeAdded.put(controller.getHostSpec(), controller);
	}

	/**
	 * Unqueues a pending controller and closes the active one; update removes the active one only
	 * once it reports disabled and has no living VMs.
	 */
	private synchronized void removeController(HostSpec spec) {
		if (toBeAdded.containsKey(spec)) {
			toBeAdded.remove(spec);
		}
		MonitoringController oldController = controllers.get(spec);
		if (oldController != null) {
			oldController.close();
		}
	}

	/**
	 * Copies the listener set under the lock and calls the listeners without holding it.
	 */
	private void notifyListeners(final MonitoredVm[] newVms, final MonitoredVm[] changedVms, final MonitoredVm[] deletedVms) {
		if (!isClosed) {
			final List<MonitoringListener> current;
			synchronized (this) {
				current = new ArrayList<MonitoringListener>(listeners);
			}
			for (final MonitoringListener listener : current) {
				listener.vmChanges(newVms, changedVms, deletedVms);
			}
		}
	}

	/**
	 * Worker loop for one controller: when its pendingChanges slot is null it fetches changes
	 * outside the lock and stores them, otherwise it waits until update or close calls notifyAll.
	 * It ends when the manager closes, the key is removed or the wait is interrupted.
	 */
	private void updateController(MonitoringController controller) {
		while (!isClosed) {
			BoardChanges changes;
			synchronized (this) {
				if (!pendingChanges.containsKey(controller)) {
					// deleted
					return;
				}
				changes = pendingChanges.get(controller);
			}
			if (changes == null) {
				changes = controller.getChanges();
				synchronized (this) {
					pendingChanges.put(controller, changes);
				}
			} else {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						Trace.warn(e, "Got interrupt");
						return;
					}
				}
			}
		}
	}

	private void update() {
		if (isClosed) {
			return;
		}
		List<MonitoredVm> lastVms = new ArrayList<MonitoredVm>();
		synchronized (this) {
			// Wakes workers whose changes were consumed in the last cycle, so they fetch the next
			// batch during the sleep below.
			notifyAll();
		}
		try {
			Thread.sleep(updateInterval / 2);
		} catch (InterruptedException e) {
			Trace.warn(e, "Got interrupt");
			return;
		}
		MonitoredVm[] newVmsArray;
		MonitoredVm[] changedVmsArray;
		MonitoredVm[] deletedVmsArray;
		synchronized (this) {
			for (MonitoringController controller : controllers.values()) {
				// VMs known before this cycle's changes; this is what new listeners receive as
				// their initial set.
				lastVms.addAll(Arrays.asList(livingVms.get(controller)));
			}
			List<MonitoredVm> newVms = new ArrayList<MonitoredVm>();
			List<MonitoredVm> changedVms = new ArrayList<MonitoredVm>();
			List<MonitoredVm> deletedVms = new ArrayList<MonitoredVm>();
			List<MonitoringController> removedThisIteration = new ArrayList<MonitoringController>();
			for (MonitoringController controller : controllers.values()) {
				BoardChanges changes = pendingChanges.get(controller);
				// Keyed by pid so deleted boards can be dropped by pid; e.g. living pids 10 and
				// 12, plus new board 15, minus deleted 10, leaves 12 and 15.
				Map<Integer, MonitoredVm> currentVms = new HashMap<Integer, MonitoredVm>();
				for (MonitoredVm vm : livingVms.get(controller)) {
					currentVms.put(vm.getBoard().getPid(), vm);
				}
				if (changes != null) {
					for (BoardWrapper board : changes.newBoards) {
						MonitoredVm vm = controller.getMonitoredVm(board);
						newVms.add(vm);
						currentVms.put(board.getPid(), vm);
					}
					for (BoardChange change : changes.changedBoards) {
						// Changed boards only go to the listeners; the living set keeps its
						// existing entry for that pid.
						changedVms.add(controller.getMonitoredVm(change.newBoard));
					}
					for (BoardWrapper board : changes.deletedBoards) {
						deletedVms.add(controller.getMonitoredVm(board));
						currentVms.remove(board.getPid());
					}
				}
				livingVms.put(controller, currentVms.values().toArray(new MonitoredVm[currentVms.size()]));
				// A disabled controller stays until all its VMs have been reported deleted, so
				// listeners get those deletions first.
				if (controller.isDisabled() && currentVms.size() == 0) {
					removedThisIteration.add(controller);
				}
			}
			// Removed after the loop, since controllers must not change while its values are
			// iterated.
			for (MonitoringController controller : removedThisIteration) {
				controllers.remove(controller.getHostSpec());
				pendingChanges.remove(controller);
				livingVms.remove(controller);
			}
			for (MonitoringController controller : controllers.values()) {
				// Resetting to null tells each worker thread to fetch again once woken.
				pendingChanges.put(controller, null);
			}
			// New listeners get the snapshot before joining listeners below, so they then receive
			// this cycle's changes through notifyListeners like everyone else.
			if (newListeners.size() > 0) {
				MonitoredVm[] newVmsArray1 = lastVms.toArray(new MonitoredVm[lastVms.size()]);
				for (MonitoringListener listener : new ArrayList<MonitoringListener>(newListeners)) {
					listener.vmChanges(newVmsArray1, EMPTY, EMPTY);
				}
			}
			listeners.addAll(newListeners);
			newListeners.clear();
			newVmsArray = newVms.toArray(new MonitoredVm[newVms.size()]);
			changedVmsArray = changedVms.toArray(new MonitoredVm[changedVms.size()]);
			deletedVmsArray = deletedVms.toArray(new MonitoredVm[deletedVms.size()]);
			if (toBeAdded.size() > 0) {
				ArrayList<HostSpec> added = new ArrayList<HostSpec>();
				for (final HostSpec hsToAdd: toBeAdded.keySet()) {
					// A host whose old controller is still present stays queued and is retried on
					// a later cycle.
					if (!controllers.containsKey(hsToAdd)) {
						final MonitoringController mcToAdd = toBeAdded.get(hsToAdd);
						controllers.put(hsToAdd, mcToAdd);
						pendingChanges.put(mcToAdd, null);
						livingVms.put(mcToAdd, new MonitoredVm[0]);
						// CHECKSTYLE:OFF
						added.add(hsToAdd);
						// Each promoted controller gets its own worker thread; its null pending
						// slot makes it fetch at once.
						ThreadRunner.run(new Runnable() { public void run() { updateController(mcToAdd); } });
						// CHECKSTYLE:ON
					}
				}
				// Removed after iterating, so the key set is not changed during iteration.
				for (HostSpec hs: added) {
					toBeAdded.remove(hs);
				}
			}
		}
		notifyListeners(newVmsArray, changedVmsArray, deletedVmsArray);
		// Early returns above end this chain of cycles for good.
		runUpdate(updateInterval / 2);
	}

	/**
	 * Runs update on a separate thread after the delay; an interrupted sleep still goes on to
	 * update.
	 */
	private void runUpdate(final long interval) {
		// CHECKSTYLE:OFF
		ThreadRunner.run(new Runnable() { public void run() {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				Trace.warn(e, "Got interrupt");
			}
			update();
		} });
		// CHECKSTYLE:ON
	}

	/**
	 * Closes this manager instance. If you don't close, resources may not be freed until JVM shutdown.
	 */
	public synchronized void close() {
		// Set first so worker loops and update stop; notifyAll below releases workers blocked in
		// wait.
		isClosed = true;
		for (MonitoringController controller : controllers.values()) {
			controller.close();
		}
		notifyAll();
	}

	/**
	 * Answers whether this manager instance has been closed and is therefore no more usable.
	 * @return true if this instance may no longer be used.
	 */
	public synchronized boolean isClosed() {
		return isClosed;
	}

	/**
	 * Add access to all local VMs (on localhost).
	 * @throws IOException if the local host monitoring is not available.
	 */
	public void addLocal() throws IOException {
		addController(MonitoringController.getForLocal());
	}

	/**
	 * Add access to a remote host, finding all VMs running on it.
	 * @param host name of remote host.
	 * @param port monitoring port of remote host.
	 * @param passwordSupplier the supplier for a password; not asked, as the controller connects without one.
	 * @throws IOException if the remote host monitoring is not available.
	 */
	public void addRemote(String host, int port, PasswordSupplier passwordSupplier) throws IOException {
		addController(MonitoringController.getForRemote(host, port));
	}

	public void removeRemote(String host, int port) {
		removeController(new HostSpec(host, port));
	}
	
	/**
	 * Only host specs with a non-null host are returned.
	 */
	public HostSpec[] getRemoteHosts() {
		List<HostSpec> result = new ArrayList<HostSpec>();
		for (HostSpec hs: controllers.keySet()) {
			if (hs.getHost() != null) {
				result.add(hs);
			}
		}
		return result.toArray(new HostSpec[result.size()]);
	}
	
	/**
	 * Add a listener to this manager. It first gets informed about all currently known VMs as new VMs.
	 * @param listener to be informed.
	 */
	public synchronized void addListener(MonitoringListener listener) {
		// A listener that is already active is not queued again, so it does not get a second
		// snapshot.
		if (!listeners.contains(listener)) {
			newListeners.add(listener);
		}
	}
	
	/** Removes given listener from the list of listeners.
	 * @param listener to be removed
	 */
	public synchronized void removeListener(MonitoringListener listener) {
		listeners.remove(listener);
		newListeners.remove(listener);
	}

}
