/*
 * Time distribution entry that accumulates by wrapping the inherited getSum of the entries. It
 * diffs by passing the old distribution and then the new one to a diff entry.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

public class BasicTimeDistributionEntry extends TimeDistributionEntryBase implements Diffable {

	public BasicTimeDistributionEntry(TimeDist distribution) {
		super(distribution);
	}

	@Override
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		return new BasicTimeDistributionEntry(getSum(entries));
	}

	@Override
	public Difference getDifference(ProviderEntry newEntry,	ProviderEntry oldEntry) {
		return new BasicTimeDistributionEntryDiff(getDistribution(oldEntry), getDistribution(newEntry));
	}
}
