/*
 * Wraps a GC id as an aggregation key ordered by numeric value; getPersistable copies the id into
 * a new NormalGcIdPers so it can be written out.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Aggregation entry for GC IDs.
 */
public class NormalGcId implements UniqueEntry {

	private final long id;

	
	/**
	 * Create the entry for the given gc id.
	 */
	public NormalGcId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	public int compareToUnique(UniqueEntry other) {
		NormalGcId otherThread = (NormalGcId)other;
		// Explicit comparisons avoid the overflow that subtracting two longs and narrowing to int
		// could give.
		return id < otherThread.id ? -1 : id > otherThread.id ? 1 : 0;
	}

	public int compareTo(ProviderEntry other, EntryContext context) {
		return compareToUnique((NormalGcId)other);
	}

	public PersistableProviderEntry getPersistable() {
		return new NormalGcIdPers(id);
	}
}
