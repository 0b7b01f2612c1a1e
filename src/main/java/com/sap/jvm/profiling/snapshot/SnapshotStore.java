/*
 * A collection of snapshots of one bound type, found either by position or by snapshot id.
 */
package com.sap.jvm.profiling.snapshot;

public interface SnapshotStore<T extends Snapshot> {
    public void add(final T snapshot);

    public void remove(final T snapshot);

    public void rename(final T snapshot, final String name);

    public int size();

    public T get(final int index);

    public T getById(final int id);
}
