/*
 * Keeps an in-memory list of snapshots in insertion order and hands out snapshot IDs. add stores a
 * snapshot and raises the next free ID past that snapshot's ID, so getNextFreeSnapshotId does not
 * return an ID that an added snapshot already has. remove and rename change the list or the
 * snapshot first and then notify the controller given to the constructor. Lookups go by list
 * position with get, or by a linear scan on ID with getById.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.util.ArrayList;
import java.util.List;

public final class SnapshotStoreImpl<T extends Snapshot> implements SnapshotStore<T> {

	// list of snapshots in the store
	private List<T> snapshots;

	// next free snapshot ID
	private int nextFreeSnapshotId;

	//the controller
	private ControllerImpl controller;
	
	public SnapshotStoreImpl(final ControllerImpl controller) {
		this.controller = controller;
		this.snapshots = new ArrayList<T>();
		// IDs start at 1 on an empty store and only grow from here, through add or
		// getNextFreeSnapshotId.
		this.nextFreeSnapshotId = 1;
	}

	public void add(final T snapshot) {
		if (snapshot == null) {
			throw new IllegalArgumentException("The parameter \"snapshot\" is null.");
		}
		// Duplicates are not checked, so adding the same snapshot twice leaves two entries in the
		// list.
		this.snapshots.add(snapshot);

		final int id = snapshot.getId();
		// The counter only moves upward: with the counter at 4, adding ID 7 sets it to 8, while
		// adding ID 2 leaves it at 4.
		if (id >= this.nextFreeSnapshotId) {
			this.nextFreeSnapshotId = id + 1;
		}
	}

	public int size() {
		return this.snapshots.size();
	}

	public T get(final int index) {
		if (index < 0 || index >= this.snapshots.size()) {
			throw new IllegalArgumentException("The value of the \"index\" parameter \"" + index
					+ "\" is not in the expected range of \"[0-" + this.snapshots.size() + "\"].");
		}
		return this.snapshots.get(index);
	}

	public T getById(final int id) {
		// The scan runs in insertion order and the first snapshot with a matching ID wins; null
		// means no snapshot has that ID.
		for (int i = 0; i < this.size(); ++i) {
			final T snapshot = this.snapshots.get(i);
			if (snapshot.getId() == id) {
				return snapshot;
			}
		}
		return null;
	}

	public void remove(final T snapshot) {
		if (snapshot == null) {
			throw new IllegalArgumentException("The parameter \"snapshot\" is null.");
		}
		// List.remove drops the first element equal to the snapshot, and the controller is
		// notified even when the snapshot was not in the store.
		this.snapshots.remove(snapshot);
		this.controller.snapshotRemoved(snapshot);
	}

	public void rename(final T snapshot, final String name) {
		// The old name is read before setName so the controller callback receives both the old and
		// the new name.
		final String oldName = snapshot.getName();
		snapshot.setName(name);
		this.controller.snapshotRenamed(snapshot, oldName, name);
	}

	public int getNextFreeSnapshotId() {
		// Post-increment returns the current value and reserves it, so two calls on a fresh store
		// yield 1 and then 2.
		return this.nextFreeSnapshotId++;
	}
}
