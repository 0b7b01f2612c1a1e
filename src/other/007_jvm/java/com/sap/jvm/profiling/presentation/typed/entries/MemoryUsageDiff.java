/*
 * Holds two MemoryUsage snapshots and presents their difference as a MemoryUsage. Used bytes are
 * subtracted, the larger maximum is kept, and committed bytes are subtracted only when both sides
 * know them. The original snapshots are stored and serialized in full. The old and new sub-columns
 * return the stored snapshots directly instead of recomputing them.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class MemoryUsageDiff extends MemoryUsage implements Difference {
	/**
	 * Example: new used 800, committed 1000, max 2000 against old used 500, committed 900, max
	 * 1500 gives used 300, max 2000 and committed min(100, 2000) = 100. If either committed value
	 * is negative, committed becomes 0. Passing true allows negative differences.
	 */
	MemoryUsageDiff(MemoryUsage newUsage, MemoryUsage oldUsage) {
		super(newUsage.getUsedBytes() - oldUsage.getUsedBytes(), Math.max(newUsage.getMaximumBytes(), oldUsage.getMaximumBytes()),
			  newUsage.getCommittedBytes() >= 0 && oldUsage.getCommittedBytes() >= 0 ? 
			  newUsage.getCommittedBytes() - oldUsage.getCommittedBytes() : 0, true);
		this.newUsage = newUsage;
		this.oldUsage = oldUsage;
	}

	private MemoryUsage newUsage;
	private MemoryUsage oldUsage;

	static final MemoryUsageDiff readerInstance = new MemoryUsageDiff(new MemoryUsage(0), new MemoryUsage(0));
	/**
	 * Reads six 64-bit values: used, committed and maximum for the new usage, then the same three
	 * for the old usage, matching write. Note that MemoryUsage takes them in the order used,
	 * maximum, committed.
	 */
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		long usedBytesNew = reader.readInt64();
		long committedBytesNew = reader.readInt64();
		long maximumBytesNew = reader.readInt64();
		long usedBytesOld = reader.readInt64();
		long committedBytesOld = reader.readInt64();
		long maximumBytesOld = reader.readInt64();
		return new MemoryUsageDiff(new MemoryUsage(usedBytesNew, maximumBytesNew, committedBytesNew), 
								   new MemoryUsage(usedBytesOld, maximumBytesOld, committedBytesOld));
	}
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(this.newUsage.getUsedBytes());
		writer.writeInt64(this.newUsage.getCommittedBytes());
		writer.writeInt64(this.newUsage.getMaximumBytes());
		writer.writeInt64(this.oldUsage.getUsedBytes());
		writer.writeInt64(this.oldUsage.getCommittedBytes());
		writer.writeInt64(this.oldUsage.getMaximumBytes());
	}

	public ProviderEntry getSubColumnEntry(int subColId) {
		if (subColId == 0) return this;
		else if (subColId == 1) return this.oldUsage;
		else if (subColId == 2) return this.newUsage;
		else throw new IllegalArgumentException("subColId must be in range 0..2"); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	static final Class[] subColumnTypes = 
		new Class[] { MemoryUsageDiff.class, MemoryUsage.class, MemoryUsage.class };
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
	
	/**
	 * An entry with unchanged used bytes counts as null when the committed difference is 0 or -1.
	 */
	public boolean isNull() {
		return this.getUsedBytes() == 0L && (this.getCommittedBytes() == -1L || this.getCommittedBytes() == 0L);
	}

	public MemoryUsage getNewValue() {
		return newUsage;
	}

	public MemoryUsage getOldValue() {
		return oldUsage;
	}
}
