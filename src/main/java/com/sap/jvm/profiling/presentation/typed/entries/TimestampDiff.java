/*
 * Pairs an old and a new Timestamp as one diff entry, shown as two sub-columns in old-then-new
 * order. It persists as two 64-bit integers, old first, and read builds a fresh instance from that
 * same order, so readerInstance only serves as a factory. Comparison orders by old value first,
 * then new.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class TimestampDiff implements Difference {

	static final TimestampDiff readerInstance = new TimestampDiff(new Timestamp(0L), new Timestamp(0L));
	static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
		DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
	};
	static final Class[] subColumnTypes = new Class[] {
		Timestamp.class,
		Timestamp.class
	};

	private Timestamp oldEntry, newEntry;

	/**
	 * A null argument becomes Timestamp(0), so neither field is ever null.
	 */
	public TimestampDiff(Timestamp oldEntry, Timestamp newEntry) {
		this.oldEntry = oldEntry == null ? new Timestamp(0L) : oldEntry;
		this.newEntry = newEntry == null ? new Timestamp(0L) : newEntry;
	}

	/**
	 * Java evaluates arguments left to right, so the first int64 read becomes the old value,
	 * matching write.
	 */
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		return new TimestampDiff(
			new Timestamp(reader.readInt64()),
			new Timestamp(reader.readInt64()));
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(oldEntry.getTimestamp());
		writer.writeInt64(newEntry.getTimestamp());
	}

	public ProviderEntry getSubColumnEntry(int subColId) {
		if(subColId == 0) return oldEntry;
		if(subColId == 1) return newEntry;
		throw new IllegalArgumentException("subColId ("+subColId+") must be in range 0..1");
	}

	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		return subColumnTypes;
	}

	public String[] getSubColumnTitles() {
		return subColumnTitles;
	}

	public int compareTo(ProviderEntry other, EntryContext context) {
		if(other == this) return 0;
		// Throws ClassCastException if other is not a TimestampDiff.
		final TimestampDiff otherEntry = (TimestampDiff)other;
		int result = oldEntry.compareTo(otherEntry.oldEntry, context);
		if(result != 0) return result;
		return newEntry.compareTo(otherEntry.newEntry, context);
	}

	public boolean isNull() {
		// True when old and new compare equal, for example 5 and 5; passes a null context.
		return oldEntry.compareTo(newEntry, null) == 0;
	}

	public int getNrOfStandardSubColumns() {
		return 2;
	}

	public ProviderEntry getNewValue() {
		return newEntry;
	}

	public ProviderEntry getOldValue() {
		return oldEntry;
	}

}
