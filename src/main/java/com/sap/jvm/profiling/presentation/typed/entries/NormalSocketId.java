/*
 * Entry for a socket identified by an id plus an index. Both orderings compare only the id
 * numerically, and the persistable copy keeps both fields.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalSocketId implements UniqueEntry {
    private final long id;
    private final long index;

    public NormalSocketId(long id, long index) {
        this.id = id;
        this.index = index;
    }

    public long getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        NormalSocketId otherSocket = (NormalSocketId)other;
        // Uses explicit comparisons on the long ids, so 7 against 3 gives 1.
        return id < otherSocket.id ? -1 : (id > otherSocket.id ? 1 : 0);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        return compareToUnique((NormalSocketId)other);
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        return new NormalSocketIdPers(id, index);
    }
}
