/*
 * Wraps a write/read round-trip count difference as a table entry with three sub-columns (the
 * difference, the old count and the new count). The difference and the other count go to the
 * superclass constructor, and the other count comes back through getTotalNrOfRoundtrips. The old
 * and new entries are rebuilt from those two values on each call.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * {@link Difference} for {@link NrOfWriteReadRoundtrips}.
 *
 */
public class NrOfWriteReadRoundtripsDiff extends NrOfWriteReadRoundtrips implements Difference {

	/**
	 * read uses no state of its receiver, so this shared instance can serve as the object that
	 * read is called on.
	 */
	static final NrOfWriteReadRoundtripsDiff readerInstance = new NrOfWriteReadRoundtripsDiff(0, -1);

	/**
	 * Indexes here match subColumnTypes and the ids accepted by getSubColumnEntry.
	 */
	static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
		DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
	};

	@SuppressWarnings("unchecked")
	static final Class[] subColumnTypes = new Class[] {
		NrOfWriteReadRoundtripsDiff.class, // the input data is the difference
		NrOfWriteReadRoundtrips.class, // old value
		NrOfWriteReadRoundtrips.class // new value
	};

	NrOfWriteReadRoundtripsDiff(long nrOfRoundtrips, long otherNrOfRoundtrips) {
		super(nrOfRoundtrips, otherNrOfRoundtrips);
	}

	public long getOtherNrOfRoundtrips() {
		return getTotalNrOfRoundtrips();
	}

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		long nrOfRoundtrips = reader.readInt64();
		long otherTotalNrOfRoundtrips = reader.readInt64();
		return new NrOfWriteReadRoundtripsDiff(nrOfRoundtrips, otherTotalNrOfRoundtrips);
	}

	/**
	 * Writes the difference first and the other count second, the same order read consumes them
	 * in.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getNrOfRoundtrips());
		writer.writeInt64(getOtherNrOfRoundtrips());
	}

	public ProviderEntry getSubColumnEntry(int subColId) {
		if (subColId == 0) {
			return this;
		} else if (subColId == 1) {
			return getOldValue();
		} else if (subColId == 2) {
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

	@Override
	public boolean isNull() {
		return getNrOfRoundtrips() == 0;
	}

	/**
	 * The new count is the difference plus the old count, for example 5 + 12 = 17.
	 */
	public ProviderEntry getNewValue() {
		return new NrOfWriteReadRoundtrips(getNrOfRoundtrips() + getOtherNrOfRoundtrips());
	}

	public ProviderEntry getOldValue() {
		return new NrOfWriteReadRoundtrips(getOtherNrOfRoundtrips());
	}

}
