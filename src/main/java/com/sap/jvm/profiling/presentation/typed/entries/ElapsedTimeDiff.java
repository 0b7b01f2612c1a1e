/*
 * Represents the change in an elapsed time between two measurements. The old time is kept in its
 * own field, while the difference becomes the ElapsedTime quantity. Entries are written and read
 * as two 64-bit values, the difference and then the old time, and read depends on that order to
 * rebuild them. Sub-column 0 is the entry itself, 1 is an ElapsedTime for the old time and 2 is
 * one for the new time; titles and types are listed in the same order.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class ElapsedTimeDiff extends ElapsedTime implements Difference {

	private final long otherTime;

	ElapsedTimeDiff(long elapsedTime, long otherTime) {
		super(elapsedTime);
		this.otherTime = otherTime;
	}

	public long getOtherTime() {
		return otherTime;
	}

	static final ElapsedTimeDiff readerInstance = new ElapsedTimeDiff(0,0);
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		long elapsedTimeDiff = reader.readInt64();
		long otherTime = reader.readInt64();

		return new ElapsedTimeDiff(elapsedTimeDiff, otherTime);
	}
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(this.getQuantity());
		writer.writeInt64(this.getOtherTime());
	}

	/**
	 * Any id outside 0..2 throws. The indices must line up with subColumnTypes and
	 * subColumnTitles.
	 */
	public ProviderEntry getSubColumnEntry(int subColId) {
		if (subColId == 0) return this;
		else if (subColId == 1) return this.getOldValue();
		else if (subColId == 2) return this.getNewValue();
		else throw new IllegalArgumentException("subColId must be in range 0..2"); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	static final Class[] subColumnTypes = 
	new Class[] { ElapsedTimeDiff.class, ElapsedTime.class, ElapsedTime.class };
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
	 * The new value is rebuilt rather than stored: an old time of 1200 and a difference of -200
	 * yield 1000.
	 */
	public ProviderEntry getNewValue() {
		return new ElapsedTime(this.getOtherTime() + this.getQuantity());
	}

	public ProviderEntry getOldValue() {
		return new ElapsedTime(this.getOtherTime());
	}
}
