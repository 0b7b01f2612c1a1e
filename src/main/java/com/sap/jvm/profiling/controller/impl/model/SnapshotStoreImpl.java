/*
 * Keeps snapshots in a list in the order they were added and hands out snapshot ids. Each id
 * handed out is higher than every id that was added before the call. Removing or renaming goes
 * through the store, and the store then notifies the owning ControllerImpl of the change.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.util.ArrayList;
import java.util.List;

public final class SnapshotStoreImpl<T extends Snapshot> implements SnapshotStore<T> {

	private List<T> snapshots;
	/**
	 * Starts at 1 and is raised by add to one above the largest id seen so far.
	 */
	private int nextFreeSnapshotId;
	private ControllerImpl controller;

	public SnapshotStoreImpl(ControllerImpl controller) {
		this.controller = controller;
		snapshots = new ArrayList<T>();
		nextFreeSnapshotId = 1;
	}

	public void add(T snapshot) {
		if (snapshot == null) {
			throw new IllegalArgumentException("The parameter \"snapshot\" is null.");
		}
		snapshots.add(snapshot);
		int id = snapshot.getId();
		// Ids below the counter leave it unchanged. For example, with the counter at 3, adding id
		// 7 makes it 8, and then adding id 5 keeps it at 8. Duplicate ids are not rejected.
		if (id >= nextFreeSnapshotId) {
			nextFreeSnapshotId = id + 1;
		}
	}

	public int size() {
		return snapshots.size();
	}

	/**
	 * index is a position in insertion order, not a snapshot id; the valid range is 0 to size()-1.
	 */
	public T get(int index) {
		if (index < 0 || index >= snapshots.size()) {
			throw new IllegalArgumentException("The value of the \"index\" parameter \"" + index 
				+ "\" is not in the expected range of \"[0-" + snapshots.size() + "\"].");
		}
		return snapshots.get(index);
	}
	
	/**
	 * Linear scan that returns the first snapshot whose id matches, or null when none does.
	 */
	public T getById(int id) {
		T current;
		for (int i = 0; i < size(); i++) {
			current = snapshots.get(i);
			if (current.getId() == id) {
				return current;
			}
		}
		return null;
	}

	public void remove(T snapshot) {
		if (snapshot == null) {
			throw new IllegalArgumentException("The parameter \"snapshot\" is null.");
		}
		snapshots.remove(snapshot);
		// The controller is notified whatever the outcome of the list removal, including when the
		// snapshot was not stored.
		controller.snapshotRemoved(snapshot);
	}

	public void rename(T snapshot, String name) {
		// The old name is read before setName so that the controller receives both the old and the
		// new name.
		String oldName = snapshot.getName();
		snapshot.setName(name);
		controller.snapshotRenamed(snapshot, oldName, name);
	}

	public int getNextFreeSnapshotId() {
		// Post-increment returns the current value and reserves it, so two calls in a row give 8
		// and then 9.
		return nextFreeSnapshotId++;
	}
}
