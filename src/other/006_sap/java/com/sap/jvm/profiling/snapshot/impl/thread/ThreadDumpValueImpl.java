/*
 * Holds the value kept per node of a thread dump tree: a thread dump item, an optional item from
 * the preceding dump, the dump itself, a dump index and the session. Items are stored by thread
 * index and resolved again against the dumps passed to the reader constructor, so the reader must
 * be given the same dump, and preceding dump, that were current when writing. getSum merges two
 * values into a new item and treats EMPTY as neutral.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public class ThreadDumpValueImpl implements ThreadDumpValue 
{
    //Serialization Version Management
    private static final int VERSION = 1;
    
    /** The threadDumpItem of the represented stack trace */
    private final ThreadDumpItem threadDumpItem;
    /**
     * Set only by the five-argument constructor or by reading; it is not part of equals() or
     * hashCode().
     */
    private final ThreadDumpItem prevThreadDumpItem;
    
    /** The thread dump to which the stack trace belongs to */
    private final ThreadDump threadDump;
    
    /** The index of the stack trace in the thread dump */
    private final int dumpIndex;

    private final ProfilingSession session;
    
    /**
     * All fields are null and the dump index is -1. getSum recognizes it by identity, not by
     * equals().
     */
    public static final ThreadDumpValue EMPTY = new ThreadDumpValueImpl();
    
    private ThreadDumpValueImpl() {
    	threadDumpItem = null;
    	this.prevThreadDumpItem = null;
        this.session = null;
        this.threadDump = null;
        this.dumpIndex = -1;
    }
    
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
    
    public ThreadDumpValueImpl(ResourceReader reader, ThreadDump threadDump, ThreadDump prevThreadDump) throws IOException 
    {
        // Version 1 adds the preceding item's index. hasNext() still guards that read, so a stream
        // that ends early leaves the preceding item null instead of failing.
        int version = reader.readVersion(1, 1);
        int threadIndex = reader.readInt32();
        // A negative index marks an absent item; write() stores -1 for it.
        if (threadIndex >= 0) {
            this.threadDumpItem = threadDump.getThreadDumpItemWithThreadIndex(threadIndex);
        } else {
            this.threadDumpItem = null;
        }
        ThreadDumpItem prevThreadDumpItemTmp = null;
        if (version >= 1 && reader.hasNext()) {
            int prevThreadIndex = reader.readInt32();
            // If no preceding dump is supplied, a stored index is read but then dropped, which
            // keeps the stream position correct.
            if (prevThreadIndex >= 0 && prevThreadDump != null) {
            	prevThreadDumpItemTmp = prevThreadDump.getThreadDumpItemWithThreadIndex(prevThreadIndex);
            }
        }
        this.prevThreadDumpItem = prevThreadDumpItemTmp;	
        this.threadDump = threadDump;
        // The dump index comes last, after both item indices, matching the order in write().
        this.dumpIndex = reader.readInt32();
        this.session = reader.getSession();
    }

    public void write(ResourceWriter writer) throws IOException 
    {
        writer.writeVersion(VERSION);
        // Only the thread index is written. The item itself is looked up again in the dump on
        // reading.
        if (threadDumpItem != null) {
            writer.writeInt32(threadDumpItem.getThreadIndex());
        } else {
            writer.writeInt32(-1);
        }
        if (prevThreadDumpItem != null) {
            writer.writeInt32(prevThreadDumpItem.getThreadIndex());
        } else {
            writer.writeInt32(-1);
        }
        writer.writeInt32(this.dumpIndex);
    }
    
    /**
     * The session and the preceding item are left out, which stays consistent with equals().
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (threadDump == null ? 0 : threadDump.hashCode());
        result = prime * result + (threadDumpItem == null ? 0 : threadDumpItem.hashCode());
        if (threadDumpItem != null) {
            // Addition binds tighter than XOR, so this computes (31 * result + threadIndex) ^
            // stackTraceIndex. For example, with result 10, threadIndex 3 and stackTraceIndex 5,
            // it gives 313 ^ 5 = 316.
            result = prime * result + threadDumpItem.getThreadIndex() ^ threadDumpItem.getStackTraceIndex();
        }
        return result;
    }
  
    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ThreadDumpValueImpl other = (ThreadDumpValueImpl) obj;
        // Two values are equal when their dump, item and dump index agree; the preceding item and
        // the session are not compared.
        if (this.threadDump == null) {
            if (other.threadDump != null)
                return false;
        } else if (!this.threadDump.equals(other.threadDump))
            return false;
        if (this.threadDumpItem == null) {
            if (other.threadDumpItem != null)
                return false;
        } else if (!this.threadDumpItem.equals(other.threadDumpItem))
            return false;
        if (this.dumpIndex != other.dumpIndex) {
            return false;
        }
        return true;
    }

	@Override
	public ThreadDumpValue getSum(ThreadDumpValue toAdd) 
	{
		// Any EMPTY operand is swapped into second. This yields EMPTY only when both operands are
		// EMPTY, and lets x.getSum(EMPTY) and EMPTY.getSum(x) give the same result.
		ThreadDumpValue first = this;
		ThreadDumpValue second = toAdd;
		if (first == EMPTY) {
			ThreadDumpValue tmp = first;
			first  = second;
			second = tmp;
		}
		if (first == EMPTY) {
			return EMPTY;
		}
		assert first.getThreadDumpItem() != null;
		// Sums always go into a fresh empty item, created from the first operand's item, so the
		// add calls leave the operands' items unchanged. The result has dump index -1 and no
		// preceding item.
		ThreadDumpValue result = new ThreadDumpValueImpl(first.getThreadDumpItem().createEmptyItem(), first.getThreadDump(), -1, first.getSession());
		result.getThreadDumpItem().add(first.getThreadDumpItem());
		if (second != EMPTY) {
			assert second.getThreadDumpItem() != null;
			result.getThreadDumpItem().add(second.getThreadDumpItem());
		}
		return result;
	}

	@Override
	public ThreadDumpItem getThreadDumpItem() {
		return this.threadDumpItem;
	}

	@Override
	public ThreadDump getThreadDump() {
		return this.threadDump;
	}

	@Override
	public ProfilingSession getSession() {
		return this.session;
	}

	public int getDumpIndex() {
		return dumpIndex;
	}

	public ThreadDumpItem getPrevThreadDumpItem() {
		return this.prevThreadDumpItem;
	}
	
}
