package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * General aggregation entry for a string.
 */
public class NormalString implements UniqueEntry {
	private final String string;
	/**
	 * Null when built with the single-argument constructor.
	 */
	private final String longString;

	/**
	 * Create the entry with the given string
	 */
	public NormalString(String string) {
		this.string = string;
		this.longString = null;
	}
	
	/**
	 * Create the entry with the given <code>string</code>. 
	 * @param string The string returned for filtering and short labels
	 * @param longString The string returned for full labels
	 */
	public NormalString(String string, String longString) {
		this.string = string;
		this.longString = longString;
	}
	
	public int compareToUnique(UniqueEntry other) {
		return compareTo(other, null);
	}

	/**
	 * Only string takes part in ordering, equality and hashing. longString is ignored, and case
	 * counts.
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		NormalString otherString = (NormalString)other;
		return string.compareTo(otherString.string);
	}
	
	public String getString() {
		return string;
	}
	
	public String getLongString() {
		return longString;
	}
	
	public PersistableProviderEntry getPersistable() {
		// Only the short string is carried into the persistent entry; longString is dropped.
		return new NormalStringPers(string);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return string.equals(((NormalString)obj).string);
	}
	
	@Override
	public int hashCode() {
		return string.hashCode();
	}
	
}
