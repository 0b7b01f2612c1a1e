/*
 * Holds a fixed range of array lengths that orders first by its start and then by its end. It
 * produces an ArrayLengthRangePers copy of itself when it has to be persisted.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class ArrayLengthRange implements UniqueEntry {
	private final int from;
	public final int to;

	public ArrayLengthRange(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}

	/**
	 * For example, (2, 5) sorts before (3, 1), and (2, 5) sorts before (2, 7). A non-range
	 * argument fails the cast with ClassCastException.
	 */
	public int compareToUnique(UniqueEntry o) {
		ArrayLengthRange other = (ArrayLengthRange)o;
		if (from < other.from) return -1;
		if (from > other.from) return 1;
		return Integer.valueOf(to).compareTo(other.to);
	};

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		return compareToUnique((UniqueEntry)other);
	}

	@Override
	public PersistableProviderEntry getPersistable() {
		return new ArrayLengthRangePers(from, to);
	}
}
