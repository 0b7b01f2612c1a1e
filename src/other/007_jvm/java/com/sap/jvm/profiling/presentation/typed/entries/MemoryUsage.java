/*
 * A memory quantity that maps used bytes to BaseQuantity's quantity, the maximum to its total and
 * committed bytes to its displayed quantity. Each accessor here is therefore a renamed
 * BaseQuantity getter. The class also builds a MemoryUsageDiff from two usages and sums used bytes
 * across entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class MemoryUsage extends BaseQuantity implements Diffable {
	public MemoryUsage(long used) {
		super(used);
	}

	public MemoryUsage(long used, long max) {
		super(used, max);
	}
	
	public MemoryUsage(long used, long max, boolean showSign) {
		super(used, max, showSign);
	}
	
	public MemoryUsage(long used, long max, long committed) {
		// Committed is clamped to max unless max is -1 (unknown). A committed of -1 is exempt
		// from the used <= committed check.
		super(used, max, max == -1 ? committed : Math.min(committed, max));
		assert committed == -1 || used <= committed;
	}
	
	/**
	 * Unlike the public constructor, this one clamps committed to max even when max is -1, so max
	 * -1 with committed 50 stores -1. Setting allowNegative skips the used <= committed assertion.
	 */
	protected MemoryUsage(long used, long max, long committed, boolean allowNegative) {
		super(used, max, Math.min(committed, max));
		assert allowNegative || committed == -1 || used <= committed;
	}
	public long getUsedBytes() {
		return getQuantity();
	}
	public long getMaximumBytes() {
		return getTotalQuantity();
	}
	public long getCommittedBytes() {
		return getDisplayedQuantity();
	}
	
	public boolean hasUsedPercentage() {
		return hasPercentage();
	}

	public boolean hasCommittedPercentage() {
		return hasDisplayedPercentage();
	}

	public double getUsedPercentage() {
		return getPercentage();
	}
	
	public double getCommittedPercentage() {
		return getDisplayedPercentage();
	}
	
	/**
	 * A missing side is replaced by a usage of 0 bytes before the MemoryUsageDiff is built.
	 */
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		MemoryUsage newUsage = newEntry != null ? (MemoryUsage)newEntry : new MemoryUsage(0);
		MemoryUsage oldUsage = oldEntry != null ? (MemoryUsage)oldEntry : new MemoryUsage(0);
		return new MemoryUsageDiff(newUsage,oldUsage);
	}
	
	/**
	 * Only used bytes are summed, and the result is built from that sum alone. An empty array
	 * gives 0.
	 */
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		long resultValue = 0;
		for (ProviderEntry entry : entries) {
			resultValue += ((MemoryUsage)entry).getQuantity();
		}
		return new MemoryUsage(resultValue);
	}
}
