package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

/**
 * This class extends {@link TimeDistributionEntryBase} with accumulation and difference.
 */
public class DetailedTimeDistributionEntry extends TimeDistributionEntryBase implements Diffable {

    /**
     * Creates a {@link DetailedTimeDistributionEntry} with the given sample 
     * time distribution.
     * 
     * @param sampleDistribution The sample time distribution.
     */
    public DetailedTimeDistributionEntry(TimeDist sampleDistribution) {
        super(sampleDistribution);
    }

    @Override
    public ProviderEntry getAccumulation(ProviderEntry[] entries) {
        // The accumulated entry is again detailed, so sums keep this type.
        return new DetailedTimeDistributionEntry(getSum(entries));
    }

    @Override
    public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
        // The parameters arrive as new then old, but the diff constructor takes old first.
        // Swapping them here keeps each distribution in its own column.
        return new DetailedTimeDistributionEntryDiff(getDistribution(oldEntry), getDistribution(newEntry));
    }

}
