package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Used bytes map to the quantity, max to the total and committed to the displayed quantity.
 */
public class MemoryUsage extends BaseQuantity<MemoryUsage> {
	public static MemoryUsage PROTOTYPE = new MemoryUsage();

	@Override
	protected MemoryUsage create() {
		return new MemoryUsage();
	}

	/**
	 * needed for prototype
	 */
	protected MemoryUsage() {
	}

	/**
	 * create an instance of {@link MemoryUsage}
	 * @param used The number of bytes currently being used
	 * @param max The maximum number of bytes available
	 * @param committed The number of bytes committed (i.e. available to be used)
	 */
	public MemoryUsage(long used, long max, long committed) {
		set(used, max, max == -1 ? committed : Math.min(committed, max));
		// A committed value of -1 means unknown and is exempt from the check. Math.min keeps -1,
		// and committed 600 with max 512 is stored as 512.
		assert committed == -1 || used <= committed;
	}

	/**
	 * create an instance of {@link MemoryUsage}
	 * @param used The number of bytes currently being used
	 * @param max The maximum number of bytes available
	 * @param committed The number of bytes committed (i.e. available to be used)
	 * @param allowNegative whether used may exceed committed
	 */
	protected MemoryUsage(long used, long max, long committed, boolean allowNegative) {
		set(used, max, Math.min(committed, max));
		// Diffs pass true here, because a used delta can exceed a committed delta.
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

	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		MemoryUsage newUsage = (newEntry != null ? ((MemoryUsage) newEntry) : new MemoryUsage()); // default to null values
		MemoryUsage oldUsage = (oldEntry != null ? ((MemoryUsage) oldEntry) : new MemoryUsage());
		// The constructor takes the new usage first and the old usage second.
		return new MemoryUsageDiff(newUsage, oldUsage);
	}

	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		// Only used bytes are summed; max and committed do not carry into the result.
		long resultValue = 0l;
		for (ProviderEntry entry : entries) {
			resultValue += ((MemoryUsage) entry).getQuantity();
		}
		return create(resultValue);
	}

}
