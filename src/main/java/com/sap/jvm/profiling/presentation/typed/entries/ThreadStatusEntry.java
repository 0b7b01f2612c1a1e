/*
 * Wraps a ThreadStatus as its int value, so equality, hashing, ordering and persistence all work
 * on that int. The display and export texts are resolved back through ThreadStatus.getThreadState
 * on each call. readerInstance exists so that read, an instance method that ignores its receiver,
 * has an object to be called on.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.thread.ThreadStatus;

public class ThreadStatusEntry implements UniqueEntry,PersistableProviderEntry
{
	/**
	 * Holds the unknown status; read never looks at it and always returns a new entry.
	 */
	public final static PersistableProviderEntry readerInstance
		= new ThreadStatusEntry(ThreadStatus.THREAD_STATUS_UNKNOWN);
	
	private final int threadStatus;
	
	public ThreadStatusEntry(ThreadStatus threadStatus) {
		this.threadStatus = threadStatus.getValue();
	}
	
	public int compareToUnique(UniqueEntry entry) {
		return compareTo((ProviderEntry)entry,null);
	}
	
	public int compareTo(ProviderEntry entry, EntryContext entryContext) {
		ThreadStatusEntry other = (ThreadStatusEntry)entry;
		// Orders entries by the numeric status value, not by display text.
		return this.threadStatus - other.threadStatus;
	}
	
	public ThreadStatus getThreadState() {
		return ThreadStatus.getThreadState(threadStatus);
	}
	
	public String getDisplayText() {
		return ThreadStatus.getThreadState(threadStatus).getDisplayText();
	}
	
	public String getExportText() {
		return ThreadStatus.getThreadState(threadStatus).getExportText();
	}
	
	public PersistableProviderEntry getPersistable() {
		return this;
	}
	
	public PersistableProviderEntry read(com.sap.jvm.profiling.resource.ResourceReader reader) throws java.io.IOException
	{
		// Writes store only the int, which is mapped back to a ThreadStatus here before the
		// constructor turns it into an int again.
		int threadStatus = reader.readInt32();
		ThreadStatus threadState = ThreadStatus.getThreadState(threadStatus);
		return new ThreadStatusEntry(threadState);
	}
	
	public void write(com.sap.jvm.profiling.resource.ResourceWriter writer) throws java.io.IOException
	{
		writer.writeInt32(threadStatus);
	}
	
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof ThreadStatusEntry) {
			return (threadStatus == ((ThreadStatusEntry)obj).threadStatus);
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		// Consistent with equals, since both use only the status int.
		return threadStatus;
	}
}
