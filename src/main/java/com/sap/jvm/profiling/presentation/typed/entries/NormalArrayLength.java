/*
 * Wraps an array length as a boxed Integer that serves both as a sortable unique key and as a
 * numeric quantity, with equals, hashCode and compareTo all going by the length value.
 * getPersistable copies it into NormalArrayLengthPers for storage.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Represents array length.
 */
public class NormalArrayLength implements UniqueEntry, Quantity {

	private final Integer arrayLength;

	public NormalArrayLength(Integer arrayLength) {
		this.arrayLength = arrayLength;
	}
	
	public NormalArrayLength(long arrayLength) {
		this.arrayLength = new Integer((int)arrayLength);
	}

	@Override
	public int compareToUnique(UniqueEntry other) {
		return compareTo(other, null);
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		NormalArrayLength otherLength = (NormalArrayLength) other;
		// Numeric order, e.g. 3 sorts before 10; the context is not used.
		return arrayLength.compareTo(otherLength.arrayLength);
	}

	public Integer getLength() {
		return arrayLength;
	}

	@Override
	public PersistableProviderEntry getPersistable() {
		return new NormalArrayLengthPers(arrayLength);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof NormalArrayLength) {
			NormalArrayLength other = (NormalArrayLength) obj;
			return arrayLength.equals(other.arrayLength);
		}

		return false;
	}

	@Override
	public int hashCode() {
		return arrayLength.hashCode();
	}

	@Override
	public long getQuantity() {
		// Widened to long for the Quantity contract.
		return arrayLength.intValue();
	}

}
