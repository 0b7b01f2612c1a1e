/*
 * Holds a snapshot of a thread group's id, name and full chain of ancestors, taken when the handle
 * is created. Equality and hashing depend only on the id.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.jdi.ThreadGroupReference;

/**
 * Implementation class to wrap a {@link ThreadGroupReference} into a
 * {@link ThreadGroupHandle}.
 */
public final class ThreadGroupHandleImpl implements ThreadGroupHandle
{
    private final long id;
    private final String name;
    private final ThreadGroupHandleImpl parent;

    /**
     * Creates a new {@link ThreadGroupHandle} for the given
     * {@link ThreadGroupReference}.
     * 
     * @param group
     *            ThreadGroupReference to be mirrored
     */
    public ThreadGroupHandleImpl(ThreadGroupReference group)
    {
        // A null group gives id 0, the name "<unknown>" and no parent.
        if (group == null)
        {
            id = 0;
            name = "<unknown>";
            parent = null;
        }
        else
        {
            this.id = group.uniqueID();
            this.name = group.name();

            ThreadGroupReference parentGroup = group.parent();
            // Recursion builds handles for every ancestor up to the group whose parent() returns
            // null.
            parent = parentGroup == null ? null : new ThreadGroupHandleImpl(parentGroup);
        }
    }

    /**
     * {@inheritDoc}
     */
    public long getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public ThreadGroupHandle getParent()
    {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XOR-ing its upper and lower halves.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same class, not a subclass.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ThreadGroupHandleImpl other = (ThreadGroupHandleImpl) obj;
        // Names and parents are not compared; two handles are equal when their ids are equal.
        if (this.id != other.id)
        {
            return false;
        }
        return true;
    }
}
