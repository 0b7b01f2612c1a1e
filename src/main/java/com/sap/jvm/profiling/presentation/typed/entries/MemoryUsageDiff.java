/*
 * Holds the change between two MemoryUsage snapshots as a MemoryUsage of its own, so it sorts and
 * shows like one, while keeping both snapshots for the old and new sub-columns. The constructor
 * derives the difference, write stores the six raw numbers of both snapshots, and read rebuilds
 * both snapshots and so recomputes the difference.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Difference of two {@link MemoryUsage} entries.
 */
public class MemoryUsageDiff extends MemoryUsage {

	/**
	 * Prototype whose read builds fresh entries from a stream; read never looks at this instance's
	 * own values.
	 */
	static final MemoryUsageDiff readerInstance = new MemoryUsageDiff(new MemoryUsage(), new MemoryUsage());

	/**
	 * Titles and types line up by index with getSubColumnEntry: 0 is the difference, 1 the old and
	 * 2 the new usage.
	 */
	static final String[] subColumnTitles = { DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
			DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL };

	static final Class[] subColumnTypes = { MemoryUsageDiff.class, MemoryUsage.class, MemoryUsage.class };

	private MemoryUsage newUsage;
	private MemoryUsage oldUsage;

	MemoryUsageDiff(MemoryUsage newUsage, MemoryUsage oldUsage) {
		// Used and committed bytes are new minus old and the maximum is the larger of both;
		// committed becomes 0 when either side is negative, e.g. committed 50 and -1 give 0, while
		// used 300 and 100 give 200.
		super(newUsage.getUsedBytes() - oldUsage.getUsedBytes(), Math.max(newUsage.getMaximumBytes(), oldUsage
				.getMaximumBytes()), newUsage.getCommittedBytes() >= 0 && oldUsage.getCommittedBytes() >= 0 ? newUsage
				.getCommittedBytes()
				- oldUsage.getCommittedBytes() : 0, true);
		this.newUsage = newUsage;
		this.oldUsage = oldUsage;
	}

	@Override
	public PersistableProviderEntry read(ResourceReader resourceReader) throws IOException {
		// The first three values are the new snapshot, in the order write stores them: used,
		// committed, maximum.
		long usedBytes1 = resourceReader.readInt64();
		long committedBytes1 = resourceReader.readInt64();
		long maximumBytes1 = resourceReader.readInt64();
		long usedBytes2 = resourceReader.readInt64();
		long committedBytes2 = resourceReader.readInt64();
		long maximumBytes2 = resourceReader.readInt64();
		return new MemoryUsageDiff(new MemoryUsage(usedBytes1, maximumBytes1, committedBytes1), new MemoryUsage(
				usedBytes2, maximumBytes2, committedBytes2));
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeInt64(newUsage.getUsedBytes());
		resourceWriter.writeInt64(newUsage.getCommittedBytes());
		resourceWriter.writeInt64(newUsage.getMaximumBytes());

		resourceWriter.writeInt64(oldUsage.getUsedBytes());
		resourceWriter.writeInt64(oldUsage.getCommittedBytes());
		resourceWriter.writeInt64(oldUsage.getMaximumBytes());
	}

	@Override
	public ProviderEntry getSubColumnEntry(final int subColId) {
		// Any index outside 0..2 throws.
		if (subColId == 0) {
			return this;
		} else if (subColId == 1) {
			return oldUsage;
		} else if (subColId == 2) {
			return newUsage;
		} else {
			throw new IllegalArgumentException("subColId must be in range 0..2");
		}
	}

	@Override
	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		return subColumnTypes;
	}

	@Override
	public boolean isNull() {
		// Counts as empty when used bytes did not change and committed is 0 or -1.
		return getUsedBytes() == 0 && (getCommittedBytes() == -1 || getCommittedBytes() == 0);
	}

	/**
	 * Returns the new usage used for difference calculation.
	 */
	@Override
	public MemoryUsage getNewValue() {
		return newUsage;
	}

	/**
	 * Returns the old usage used for difference calculation.
	 */
	@Override
	public MemoryUsage getOldValue() {
		return oldUsage;
	}

}
