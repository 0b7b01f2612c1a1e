/*
 * Thread id entry that orders by the numeric id and also exposes the id as its quantity value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalThreadId implements UniqueEntry, Quantity {
	private final long id;

	public NormalThreadId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/** {@inheritDoc} */
	@Override
	public int compareToUnique(UniqueEntry other) {
		NormalThreadId otherThread = (NormalThreadId) other;
		// Explicit comparisons avoid the overflow that subtracting two longs could produce.
		return id < otherThread.id ? -1 : (id > otherThread.id ? 1 : 0);

	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		return compareToUnique((NormalThreadId) other);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry getPersistable() {
		// The persistable copy carries only the id.
		return new NormalThreadIdPers(id);
	}

	@Override
	public long getQuantity() {
		return id;
	}
}
