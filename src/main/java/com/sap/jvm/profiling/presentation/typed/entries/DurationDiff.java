/*
 * Holds the change in a duration between an old and a new measurement, and keeps the old duration
 * alongside it so that both original values can be rebuilt. The difference is the entry's
 * quantity. The old duration is passed to the Duration superclass as the second argument and is
 * read back through getTotalQuantity. The serialized form is two 64-bit values, with the
 * difference first. The three sub-columns expose the difference, the old duration and the rebuilt
 * new duration.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class DurationDiff extends Duration implements Difference {
	public DurationDiff(long durationDiff, long otherDuration) {
		super(durationDiff, otherDuration);
	}

	public long getOtherDuration() {
		return this.getTotalQuantity();
	}

	/**
	 * Template instance: read ignores this entry's fields and always returns a fresh entry, so
	 * these values only need to be valid for construction.
	 */
	static final PersistableProviderEntry readerInstance = new DurationDiff(0, -1);
	public PersistableProviderEntry read(ResourceReader reader)	throws IOException {
		long durationDiff = reader.readInt64();
		long otherDuration = reader.readInt64();
		
		return new DurationDiff(durationDiff, otherDuration);
	}
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(this.getQuantity());
		writer.writeInt64(this.getOtherDuration());
	}
	
	public ProviderEntry getSubColumnEntry(int subColId) {
		if (subColId == 0) return this;
		else if (subColId == 1) return this.getOldValue();
		else if (subColId == 2) return this.getNewValue();
		else throw new IllegalArgumentException("subColId must be in range 0..2"); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	static final Class[] subColumnTypes = 
		new Class[] { DurationDiff.class, Duration.class, Duration.class };
	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		return subColumnTypes;
	}
	
	static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
		DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
	};
	public String[] getSubColumnTitles() {
		return subColumnTitles;
	}
	
	public int getNrOfStandardSubColumns() { return 1; }
	
	public boolean isNull() {
		return this.getQuantity() == 0;
	}
	
	/**
	 * The new value is the old value plus the difference, so an old value of 300 and a difference
	 * of 50 give a Duration of 350.
	 */
	public ProviderEntry getNewValue() {
		return new Duration(this.getOtherDuration() + this.getQuantity());
	}
	
	public ProviderEntry getOldValue() {
		return new Duration(this.getOtherDuration());
	}
}
