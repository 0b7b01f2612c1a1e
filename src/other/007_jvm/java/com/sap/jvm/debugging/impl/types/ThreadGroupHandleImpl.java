/*
 * Snapshots a JDI thread group's id, name and full parent chain at construction, building one
 * handle per ancestor recursively up to the root group.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.jdi.ThreadGroupReference;

public final class ThreadGroupHandleImpl implements ThreadGroupHandle {

    private final ThreadGroupHandleImpl parent;
    private final String name;
    private final long id;

    public ThreadGroupHandleImpl(ThreadGroupReference group) {
        if (group == null) {
            throw new IllegalArgumentException("Thread group must not be null.");
        }

        this.id = group.uniqueID();
        this.name = group.name();
        ThreadGroupReference tmp = group.parent();
        // A root group has no parent, which ends the recursion.
        this.parent = tmp == null ? null : new ThreadGroupHandleImpl(tmp);
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public ThreadGroupHandle getParent() {
        return this.parent;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id, so equal ids give equal hashes, matching
        // equals, which compares ids only and ignores name and parent.
        return (int) (this.id ^ (this.id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        ThreadGroupHandleImpl tmp = (ThreadGroupHandleImpl) obj;
        return this.id == tmp.id;
    }
}
