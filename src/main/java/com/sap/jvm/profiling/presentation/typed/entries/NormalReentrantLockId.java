/*
 * Entry for a reentrant lock identified by a long id, ordered numerically by that id in both
 * comparisons.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalReentrantLockId implements UniqueEntry {
    private final long id;

    public NormalReentrantLockId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        NormalReentrantLockId otherLock = (NormalReentrantLockId)other;
        // Explicit comparisons avoid the overflow a subtraction of longs could cause; for example
        // 5 against 9 gives -1.
        return id < otherLock.id ? -1 : (id > otherLock.id ? 1 : 0);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        return compareToUnique((NormalReentrantLockId)other);
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        return new NormalReentrantLockIdPers(id);
    }
}
