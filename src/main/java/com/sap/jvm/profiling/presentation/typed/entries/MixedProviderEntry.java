package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * This {@link ProviderEntry} is like a wrapper for other
 * {@link ProviderEntry}s. Main purpose is to hide
 * internally used columns from the views.
 * The functionality of the wrapped entry is not touched.
 */
public final class MixedProviderEntry implements ProviderEntry {

	ProviderEntry entry;

	/**
	 * Wrap a {@link ProviderEntry}
	 * @param entry The entry that shall be wrapped
	 */
	public MixedProviderEntry(ProviderEntry entry) {
		this.entry = entry;
	}

	/**
	 * @return The wrapped entry
	 */
	public ProviderEntry getProviderEntry() {
		return entry;
	}

	/**
	 * Both sides must be wrappers. If the other entry is not a wrapper, the exception is printed
	 * and the entries are treated as equal.
	 */
	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		try {
			return entry.compareTo(((MixedProviderEntry) other).getProviderEntry(), ectx);
		} catch (ClassCastException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Equality and hash both delegate to the wrapped entry.
	 */
	@Override
	public boolean equals(Object obj) {
		return entry.equals(obj instanceof MixedProviderEntry ? ((MixedProviderEntry) obj).getProviderEntry() : obj);
	}

	@Override
	public int hashCode() {
		return entry.hashCode();
	}

}
