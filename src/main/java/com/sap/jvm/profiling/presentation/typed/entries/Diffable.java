package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Interface used to mark classes like {@link BasicTimeDistributionEntry} and {@link DetailedTimeDistributionEntry} that may need specific methods to create {@link Difference} objects from them and their inherent summations.
 * 
 *
 */
public interface Diffable {
	
	Difference getDifference(ProviderEntry entry1, ProviderEntry entry2);
	
	/**
	 * Combines the child entries into one entry for a summed row.
	 */
	ProviderEntry getAccumulation(ProviderEntry[] accumulationChilds);
}
