/*
 * An array-length key that is ordered, compared and hashed by its Integer value, and can be turned
 * into a NormalArrayLengthPers for persistence.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalArrayLength implements UniqueEntry {

	private final Integer arrayLength;
	public NormalArrayLength(Integer arrayLength) {
		this.arrayLength = arrayLength;
	}
	
	/**
	 * Passing a null context works because compareTo ignores the context.
	 */
	public int compareToUnique(UniqueEntry other) {
		return this.compareTo(other, null);
	}

	/**
	 * Throws ClassCastException for other entry types, and NullPointerException if either length
	 * is null.
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		NormalArrayLength otherLength = (NormalArrayLength) other;
		return this.arrayLength.compareTo(otherLength.arrayLength);
	}

	public Integer getLength() { return this.arrayLength; }

	public PersistableProviderEntry getPersistable() {
		return new NormalArrayLengthPers(this.arrayLength);
	}
	
	@Override
	public boolean equals(Object obj) {
		if ( this == obj ) return true;
		if ( obj instanceof NormalArrayLength ) {
			NormalArrayLength other = (NormalArrayLength)obj;
			return this.arrayLength.equals(other.arrayLength);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.arrayLength.hashCode();
	}
}
