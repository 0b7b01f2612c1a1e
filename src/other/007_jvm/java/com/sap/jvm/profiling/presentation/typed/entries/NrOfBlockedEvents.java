/*
 * A count of blocked events. Each constructor forwards its arguments unchanged to BaseQuantity,
 * and the class can produce a difference entry or a sum over several entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfBlockedEvents extends BaseQuantity implements Diffable {
	public NrOfBlockedEvents(long nrOfBlockedEvents) {
		super(nrOfBlockedEvents);
	}

	public NrOfBlockedEvents(long nrOfBlockedEvents, long totalNrOfBlockedEvents) {
		super(nrOfBlockedEvents, totalNrOfBlockedEvents);
	}

	public NrOfBlockedEvents(long nrOfBlockedEvents, long totalNrOfBlockedEvents, boolean showSign) {
		super(nrOfBlockedEvents, totalNrOfBlockedEvents, showSign);
	}

	public NrOfBlockedEvents(long nrOfBlockedEvents, long totalNrOfBlockedEvents, long nrOfDisplayedBlockedEvents) {
		super(nrOfBlockedEvents, totalNrOfBlockedEvents, nrOfDisplayedBlockedEvents);
	}

	public NrOfBlockedEvents(long nrOfBlockedEvents, long totalNrOfBlockedEvents, long nrOfDisplayedBlockedEvents, long nrOfParentBlockedEvents) {
		super(nrOfBlockedEvents, totalNrOfBlockedEvents, nrOfDisplayedBlockedEvents, nrOfParentBlockedEvents);
	}
	
	/**
	 * The difference comes from DiffEntryUtils.getDiffQuantity. The old count, or 0 when oldEntry
	 * is null, is kept as the reference value; for example, an old count of 7 is passed as the
	 * second argument.
	 */
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		return new NrOfBlockedEventsDiff(DiffEntryUtils.getDiffQuantity((NrOfBlockedEvents)newEntry, (NrOfBlockedEvents)oldEntry),
				oldEntry != null ? ((NrOfBlockedEvents)oldEntry).getQuantity() : 0);
	}
	
	/**
	 * Sums only the plain counts. An empty array gives 0, and long overflow wraps silently.
	 */
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		long resultValue = 0;
		for (ProviderEntry entry : entries) {
			resultValue += ((NrOfBlockedEvents)entry).getQuantity();
		}
		return new NrOfBlockedEvents(resultValue);
	}
}
