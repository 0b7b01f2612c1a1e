/*
 * An elapsed-time quantity that can produce a difference entry against an older value and can sum
 * a group of entries. Each constructor forwards its arguments to BaseQuantity unchanged.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class ElapsedTime extends BaseQuantity implements Diffable {
	
	public ElapsedTime(long elapsedTime) {
		super(elapsedTime);
	}
	
	public ElapsedTime(long elapsedTime, boolean showPercentageOfMaximum) {
		super(elapsedTime, showPercentageOfMaximum);
	}

	public ElapsedTime(long elapsedTime, long totalElapsedTime) {
		super(elapsedTime, totalElapsedTime);
	}

	public ElapsedTime(long elapsedTime, long totalElapsedTime, long displayedElapsedTime) {
		super(elapsedTime, totalElapsedTime, displayedElapsedTime);
	}

	public ElapsedTime(long elapsedTime, long totalElapsedTime, long displayedElapsedTime, long parentElapsedTime) {
		super(elapsedTime, totalElapsedTime, displayedElapsedTime, parentElapsedTime);
	}
	
	/**
	 * The old quantity becomes the ElapsedTimeDiff's reference value, or 0 when there is no old
	 * entry. Any non-null entry must be an ElapsedTime, or the cast throws.
	 */
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		return new ElapsedTimeDiff(DiffEntryUtils.getDiffQuantity((ElapsedTime)newEntry, (ElapsedTime)oldEntry),
				oldEntry != null ? ((ElapsedTime)oldEntry).getQuantity() : 0);
	}
	
	/**
	 * Sums only the plain quantities. An empty array yields 0, and every element must be an
	 * ElapsedTime.
	 */
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		long resultValue = 0;
		for (ProviderEntry entry : entries) {
			resultValue += ((ElapsedTime)entry).getQuantity();
		}
		return new ElapsedTime(resultValue);
	}
}
