/*
 * Represents a change in a method count as the signed difference plus the old count, which is kept
 * in the parent's total slot, and exposes difference, old and new values as three sub-columns.
 * Serialization writes and reads the same two longs in the same order.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfMethodsDiff extends NrOfMethods implements Difference {
	/**
	 * Prototype used to call read; its own values are placeholders.
	 */
	static final NrOfMethodsDiff readerInstance = new NrOfMethodsDiff(0,-1);
	
	static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
		DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL,
	};

	@SuppressWarnings("rawtypes")
	static final Class[] subColumnTypes = new Class[] {
		NrOfMethodsDiff.class,
		NrOfMethods.class,
		NrOfMethods.class,

	};
	
	/**
	 * The old count goes into the parent's total slot, so getTotalNrOfMethods and the total-based
	 * percentage use the old count here.
	 */
	NrOfMethodsDiff(long nrOfMethods, long otherNrOfMethods) {
		super(nrOfMethods, otherNrOfMethods);
	}

	public long getOtherNrOfMethods() {
		return super.getTotalNrOfMethods();
	}

	//
	// PERSISTANCE
	//

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Order must match write: difference first, then old count.
		long methods = reader.readInt64();
		long cores = reader.readInt64();
		return new NrOfMethodsDiff(methods, cores);
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getNrOfMethods());
		writer.writeInt64(super.getTotalNrOfMethods());
	}
	//
	// OVERRIDE HELPER METHODS
	//
	
	public ProviderEntry getSubColumnEntry(int subColId) {
		// Index 0 is this difference, 1 the old count, 2 the rebuilt new count, matching the order
		// of subColumnTitles and subColumnTypes.
		if (subColId == 0) {
			return this;
		} else if (subColId == 1) {
			return getOldValue();
		}else if (subColId == 2) {
			return getNewValue();
		} else {
			throw new IllegalArgumentException("subColId must be in range 0..2");
		}
	}

	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		return subColumnTypes;
	}

	public String[] getSubColumnTitles() {
		return subColumnTitles;
	}
	
	public int getNrOfStandardSubColumns() {
		return 1;
	}

	public boolean isNull() {
		return getNrOfMethods() == 0;
	}

	public ProviderEntry getNewValue() {
		// The new count is rebuilt as difference plus old count, e.g. difference 4 with old count
		// 10 gives 14.
		return new NrOfMethods(getNrOfMethods() + getOtherNrOfMethods());
	}

	public ProviderEntry getOldValue() {
		return new NrOfMethods(getOtherNrOfMethods());
	}
}
