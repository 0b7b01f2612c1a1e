/*
 * Holds a roundtrip count for a profiling entry, optionally with total, displayed and parent
 * reference counts from which ratios are computed. A reference of -1, set by the shorter
 * constructors, means that reference is absent, and the has* methods test for a non-negative
 * value. getPercentage prefers the parent reference, then the displayed one, then the total.
 * Entries compare by raw count, accumulate by summing counts into a new entry with no references,
 * and build a difference entry through DiffEntryUtils.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfWriteReadRoundtrips implements Quantity, Diffable {
	/**
	 * May be negative, so the ratio methods divide its absolute value.
	 */
	private final long nrOfRoundtrips;
	private final long totalNrOfRoundtrips;
	private final long nrOfDisplayedRoundtrips;
	private final long nrOfParentRoundtrips;
	private final boolean showSign;

	public NrOfWriteReadRoundtrips(long nrOfRoundtrips) {
		this.nrOfRoundtrips = nrOfRoundtrips;
		this.totalNrOfRoundtrips = -1;
		this.nrOfDisplayedRoundtrips = -1;
		this.nrOfParentRoundtrips = -1;
		this.showSign = false;
	}

	public NrOfWriteReadRoundtrips(long nrOfRoundtrips, long totalNrOfRoundtrips) {
		this.nrOfRoundtrips = nrOfRoundtrips;
		this.totalNrOfRoundtrips = totalNrOfRoundtrips;
		this.nrOfDisplayedRoundtrips = -1;
		this.nrOfParentRoundtrips = -1;
		this.showSign = false;
	}
	
	public NrOfWriteReadRoundtrips(long nrOfRoundtrips, long totalNrOfRoundtrips, boolean showSign) {
		this.nrOfRoundtrips = nrOfRoundtrips;
		this.totalNrOfRoundtrips = totalNrOfRoundtrips;
		this.nrOfDisplayedRoundtrips = -1;
		this.nrOfParentRoundtrips = -1;
		this.showSign = showSign;
	}

	public NrOfWriteReadRoundtrips(long nrOfRoundtrips, long totalNrOfRoundtrips, long nrOfDisplayedRoundtrips) {
		this.nrOfRoundtrips = nrOfRoundtrips;
		this.totalNrOfRoundtrips = totalNrOfRoundtrips;
		this.nrOfDisplayedRoundtrips = nrOfDisplayedRoundtrips;
		this.nrOfParentRoundtrips = -1;
		this.showSign = false;
	}

	public NrOfWriteReadRoundtrips(long nrOfRoundtrips, long totalNrOfRoundtrips,
			long nrOfDisplayedRoundtrips, long nrOfParentRoundtrips) {
		this.nrOfRoundtrips = nrOfRoundtrips;
		this.totalNrOfRoundtrips = totalNrOfRoundtrips;
		this.nrOfDisplayedRoundtrips = nrOfDisplayedRoundtrips;
		this.nrOfParentRoundtrips = nrOfParentRoundtrips;
		this.showSign = false;
	}
	
	public long getNrOfRoundtrips() {
		return nrOfRoundtrips;
	}
	
	public long getTotalNrOfRoundtrips() {
		return totalNrOfRoundtrips;
	}
	
	public long getNrOfDisplayedRoundtrips() {
		return nrOfDisplayedRoundtrips;
	}
	
	public long getNrOfParentRoundtrips() {
		return nrOfParentRoundtrips;
	}

	public boolean hasTotalRoundtripsPercentage() {
		return totalNrOfRoundtrips >= 0;
	}
	
	public boolean hasDisplayedRoundtripsPercentage() {
		return nrOfDisplayedRoundtrips >= 0;
	}

	public boolean hasParentRoundtripsPercentage() {
		return nrOfParentRoundtrips >= 0;
	}

	@Override
	public boolean hasPercentage() {
		// Checks only the total reference, so this can be false even when getPercentage would use
		// a parent or displayed reference.
		return hasTotalRoundtripsPercentage();
	}

	@Override
	public double getPercentage() {
		// Example: count 5 with parent 10, displayed 40 and total 100 gives 5/10 = 0.5; with
		// parent -1 it gives 5/40 = 0.125.
		if (nrOfParentRoundtrips >= 0)
			return getParentRoundtripsPercentage();
		else if (nrOfDisplayedRoundtrips >= 0)
		    return getDisplayedRoundtripsPercentage();
		else
			return getTotalRoundtripsPercentage();
	}
	
	public double getTotalRoundtripsPercentage() {
		// A zero reference yields 0 instead of dividing by zero; the result is a fraction, so 25
		// of 200 gives 0.125, not 12.5.
		if (totalNrOfRoundtrips == 0)
			return 0;
		else
			return (double)Math.abs(nrOfRoundtrips) / totalNrOfRoundtrips;
	}
	
	public double getDisplayedRoundtripsPercentage() {
		if (nrOfDisplayedRoundtrips == 0)
			return 0;
		else
			return (double)Math.abs(nrOfRoundtrips) / nrOfDisplayedRoundtrips;
	}

	public double getParentRoundtripsPercentage() {
		if (nrOfParentRoundtrips == 0)
			return 0;
		else
			return (double)Math.abs(nrOfRoundtrips) / nrOfParentRoundtrips;
	}

	@Override
	public boolean showSign() {
		return showSign;
	}

	@Override
	public long getQuantity() {
		return nrOfRoundtrips;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		// The cast throws ClassCastException for other entry types; the nested comparison avoids
		// the overflow a subtraction of two longs could produce.
		NrOfWriteReadRoundtrips otherObjects = (NrOfWriteReadRoundtrips) other;
		return (nrOfRoundtrips < otherObjects.nrOfRoundtrips) ? -1 : (nrOfRoundtrips > otherObjects.nrOfRoundtrips) ? 1 : 0;
	}

	@Override
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		// The second argument is the old count, or 0 when there is no old entry; a non-null
		// oldEntry must be this type.
		return new NrOfWriteReadRoundtripsDiff(DiffEntryUtils.getDiffQuantity((NrOfWriteReadRoundtrips)newEntry, (NrOfWriteReadRoundtrips)oldEntry),
		                       oldEntry != null ? ((NrOfWriteReadRoundtrips)oldEntry).getNrOfRoundtrips(): 0);
	}

	@Override
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		// Counts 3 and 4 sum to 7, an empty array gives 0, and the new entry has all references at
		// -1.
		long resultValue = 0;
		
		for (ProviderEntry entry: entries) {
			resultValue += ((NrOfWriteReadRoundtrips) entry).getQuantity();
		}
		
		return new NrOfWriteReadRoundtrips(resultValue);
	}

}
