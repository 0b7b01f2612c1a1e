/*
 * A thread-id key ordered by its long value, which can be converted to a NormalThreadIdPers for
 * persistence.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalThreadId implements UniqueEntry {

	private final long id;
	public NormalThreadId(long id) {
		this.id = id;
	}

	public long getId() { return this.id; }
	
	/**
	 * The explicit three-way comparison avoids the overflow that subtracting two longs and
	 * narrowing the result to int could cause.
	 */
	public int compareToUnique(UniqueEntry other) {
		NormalThreadId otherThread = (NormalThreadId) other;
		return this.id < otherThread.id ? -1 : this.id > otherThread.id ? 1 : 0;
	}

	public int compareTo(ProviderEntry other, EntryContext context) {
		return this.compareToUnique((NormalThreadId)other);
	}

	public PersistableProviderEntry getPersistable() {
		return new NormalThreadIdPers(this.id);
	}
}
