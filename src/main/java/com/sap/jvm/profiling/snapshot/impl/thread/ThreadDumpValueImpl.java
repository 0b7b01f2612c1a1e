/*
 * Holds one thread's entry in one thread dump, optionally linked to the same thread's entry in the
 * preceding dump, and stores it as plain indices: a version, the thread index, the previous thread
 * index and the dump index. The reading constructor turns those indices back into items through
 * the dump objects passed to it, so write and the reading constructor must keep the same field
 * order. getSum merges two values into a fresh item with dump index -1, treating the shared EMPTY
 * instance as a neutral element.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

/**
 * Implementation of a single thread dump
 *
 */
public class ThreadDumpValueImpl implements ThreadDumpValue
{
    private static final int VERSION = 1;
    private final ThreadDumpItem threadDumpItem;
    private final ThreadDumpItem prevThreadDumpItem;
    private final ThreadDump threadDump;
    private final int dumpIndex;
    private final ProfilingSession session;
    /**
     * Shared placeholder with every reference null and dump index -1; getSum recognises it by
     * reference identity, not by equals.
     */
    public static final ThreadDumpValue EMPTY = new ThreadDumpValueImpl();
    
    private ThreadDumpValueImpl()
    {
        this.threadDumpItem = null;
        this.prevThreadDumpItem = null;
        this.session = null;
        this.threadDump = null;
        this.dumpIndex = -1;
    }
    
    /**
     * Leaves the previous item null, so values built here write -1 as the previous index.
     */
    protected ThreadDumpValueImpl(ThreadDumpItem threadDumpItem, ThreadDump threadDump, int dumpIndex, ProfilingSession session)
    {
        this.threadDumpItem = threadDumpItem;
        this.threadDump = threadDump;
        this.dumpIndex = dumpIndex;
        this.session = session;
        this.prevThreadDumpItem = null;
    }
    
    protected ThreadDumpValueImpl(ThreadDumpItem threadDumpItem, ThreadDumpItem prevThreadDumpItem, ThreadDump threadDump, int dumpIndex, ProfilingSession session)
    {
        this.threadDumpItem = threadDumpItem;
        this.prevThreadDumpItem = prevThreadDumpItem;
        this.threadDump = threadDump;
        this.dumpIndex = dumpIndex;
        this.session = session;
    }

    /**
     * Constructor to create the threadDumpValue from a persistent storage
     * @param reader
     * @param threadDump the threadDump belonging to this threadDumpValue
     * @param prevThreadDump the preceeding dump
     * @throws IOException
     */
    public ThreadDumpValueImpl(ResourceReader reader, ThreadDump threadDump, ThreadDump prevThreadDump) throws IOException
    {
        // The returned version decides below whether a previous thread index is expected in the
        // stream.
        int version = reader.readVersion(1, VERSION);
        
        // Get the thread dump item from the thread dump by its index
        int threadIndex = reader.readInt32();
        // A negative index, which write emits for a null item, leaves the item null instead of
        // looking it up.
        if (threadIndex >= 0)
            this.threadDumpItem = threadDump.getThreadDumpItemWithThreadIndex(threadIndex);
        else
            this.threadDumpItem = null;
        
        // Get the previous dump item from the previous thread dump by its index
        ThreadDumpItem prevThreadDumpItemTmp = null;
        // When the reader reports no further data, the previous item stays null.
        if (version >= 1 && reader.hasNext())
        {
            int prevThreadIndex = reader.readInt32();
            // The stored previous index is resolved only if a preceding dump was supplied; without
            // one the previous item stays null and the index read here is discarded.
            if (prevThreadIndex >= 0 && prevThreadDump != null)
                prevThreadDumpItemTmp  = prevThreadDump.getThreadDumpItemWithThreadIndex(prevThreadIndex);
        }
        prevThreadDumpItem = prevThreadDumpItemTmp;
        
        this.threadDump = threadDump;
        // The dump index comes after both thread indices, matching the order used by write.
        this.dumpIndex = reader.readInt32();
        
        this.session = reader.getSession();
    }

    public void write(ResourceWriter writer) throws IOException
    {
        writer.writeVersion(VERSION);
        // -1 stands for a missing item; the reading constructor maps any negative index back to
        // null.
        if (threadDumpItem != null)
            writer.writeInt32(threadDumpItem.getThreadIndex());
        else
            writer.writeInt32(-1);
        if (prevThreadDumpItem != null) 
            writer.writeInt32(prevThreadDumpItem.getThreadIndex());
        else
            writer.writeInt32(-1);
        // Written last so the reading constructor finds it after the two thread indices.
        writer.writeInt32(dumpIndex);
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the dump and the item feed the hash, and equals also compares both of them, so
        // equal values always hash alike.
        result = prime * result + ((threadDump == null) ? 0 : threadDump.hashCode());
        if (threadDumpItem != null)
        {
            result = prime * result + threadDumpItem.hashCode();
            // Operator precedence makes this (prime * result + threadIndex) ^ stackTraceIndex; for
            // example result 10, thread index 2 and stack trace index 5 give (310 + 2) ^ 5 = 317.
            result = prime * result + threadDumpItem.getThreadIndex() ^ threadDumpItem.getStackTraceIndex();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ThreadDumpValueImpl other = (ThreadDumpValueImpl) obj;
        if (threadDump == null)
        {
            if (other.threadDump != null)
                return false;
        }
        else if (!threadDump.equals(other.threadDump))
            return false;
        if (threadDumpItem == null)
        {
            if (other.threadDumpItem != null)
                return false;
        }
        else if (!threadDumpItem.equals(other.threadDumpItem))
            return false;
        // The previous item and the session take no part in equality.
        if (dumpIndex != other.dumpIndex)
            return false;
        return true;
    }

    public ThreadDumpValue getSum(ThreadDumpValue toAdd)
    {
        ThreadDumpValue first = this;
        ThreadDumpValue second = toAdd;
        // The swap moves an EMPTY operand into second, so first is EMPTY only when both operands
        // are, and then EMPTY is returned.
        if (first == EMPTY)
        {
            ThreadDumpValue tmp = first;
            first = second;
            second = tmp; 
        }
        
        if (first == EMPTY)
            return EMPTY;
        
        assert(first.getThreadDumpItem() != null);
        
        // The result should not get a specific dump index
        ThreadDumpValue result = new ThreadDumpValueImpl(first.getThreadDumpItem().createEmptyItem(), first.getThreadDump(), -1, first.getSession());
        result.getThreadDumpItem().add(first.getThreadDumpItem());
        if (second != EMPTY)
        {
            assert(second.getThreadDumpItem() != null);
            result.getThreadDumpItem().add(second.getThreadDumpItem());
        }
        return result;
    }

    public ThreadDumpItem getThreadDumpItem()
    {
        return threadDumpItem;
    }

    public ThreadDump getThreadDump()
    {
        return threadDump;
    }

    public ProfilingSession getSession()
    {
        return session;
    }
    
    public int getDumpIndex()
    {
        return dumpIndex;
    }

    /**
     * Null for values built without a previous item, or when reading found none or had no
     * preceding dump.
     */
    public ThreadDumpItem getPrevThreadDumpItem()
    {
        return prevThreadDumpItem;
    }
}
