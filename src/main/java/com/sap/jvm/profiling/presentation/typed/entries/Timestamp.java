/*
 * Wraps an epoch-style long as a sortable, accumulable and diffable entry. The String constructor
 * makes a placeholder whose timestamp is 0 and which carries a message. Accumulation keeps the
 * earliest value, and differences are delegated to TimestampDiff.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public final class Timestamp implements Quantity,Diffable
{
	private long timestamp;
	private String missingMessage="";
	
	
	public Timestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * The timestamp is 0, so in compareTo and accumulation this placeholder sorts before any
	 * positive timestamp.
	 */
	public Timestamp(String missingMessage) {
		this.timestamp = 0;
		this.missingMessage=missingMessage;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public long getQuantity() {
		return timestamp;
	}
	
	public String getMissingMessage() {
		return missingMessage;
	}
	
	public int compareTo(ProviderEntry entry, EntryContext entryContext) {
		Timestamp other = (Timestamp) entry;
		return this.timestamp < other.timestamp ? -1 : this.timestamp>other.timestamp ? 1 : 0; 
	}
	
	// accumulates to the earliest timestamp
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		// Starting from Long.MAX_VALUE means an empty array yields a Timestamp of Long.MAX_VALUE;
		// e.g. 500, 200 and 900 give 200.
		long min=Long.MAX_VALUE;
		for (ProviderEntry entry:entries) {
			long ts = ((Timestamp)entry).getTimestamp();
			if (ts<min) min=ts;
		}
		return new Timestamp(min);
}
	
	public Difference getDifference(ProviderEntry entry_new, ProviderEntry entry_ref)
	{
		// TimestampDiff receives the reference entry first and the new entry second, the reverse
		// of this method's parameter order.
		return new TimestampDiff((Timestamp)entry_ref, (Timestamp)entry_new);
	}
}
