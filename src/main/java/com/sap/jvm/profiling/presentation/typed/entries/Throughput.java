package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Base value type for throughput (= invocation rate).
 * 
 *
 */
public class Throughput implements Quantity, Diffable {
	private final long throughput;
	
	/**
	 * Create a {@link Throughput} value.
	 * 
	 * @param throughput the number of invocations per second.
	 */
	public Throughput(long throughput) {
		this.throughput = throughput;
	}
	
	/**
	 * Return the throughput for this entry.
	 * @return the throughput for this entry.
	 */
	public long getThroughput() {
		return this.throughput;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.presentation.typed.entries.Quantity#getQuantity()
	 */
	public long getQuantity() {
		return this.throughput;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry#compareTo(com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry, com.sap.jvm.profiling.presentation.typed.EntryContext)
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		// Both entries must be Throughput values; any other type fails with ClassCastException.
		Throughput otherThroughput = (Throughput) other;
		// Compares explicitly instead of subtracting, since a long difference cast to int could
		// overflow and flip the sign.
		return (this.throughput < otherThroughput.getQuantity() ? -1 : 
			    this.throughput > otherThroughput.getQuantity() ? +1 : 0);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.presentation.typed.entries.Diffable#getDifference(com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry, com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry)
	 */
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		// A missing old entry counts as an old throughput of 0.
		return new ThroughputDiff(DiffEntryUtils.getDiffQuantity((Throughput) newEntry, (Throughput) oldEntry), (oldEntry != null ? ((Throughput) oldEntry).getQuantity() : 0));
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry#getAccumulation(com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry[])
	 */
	public ProviderEntry getAccumulation(ProviderEntry[] childEntries) {
		// An empty array gives 0, and the sum wraps silently on long overflow.
		long throughput = 0;
		for (ProviderEntry childEntry : childEntries)
			throughput += ((Throughput) childEntry).getQuantity();
		return new Throughput(throughput);
	}
}
