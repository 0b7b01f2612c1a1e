/*
 * Keeps a private copy of a time distribution and exposes each time component as a share of the
 * total time, for display as entries. compareTo orders entries by their distributions. The static
 * helpers let subclasses treat a missing entry as an empty distribution and add up the
 * distributions of several entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

/**
 * {@link ProviderEntry} base implementation to encapsulate  
 * time partitioning entries shown as icons, tooltips and a detailed dialog. 
 *
 */
public class TimeDistributionEntryBase implements ProviderEntry {

	private final SimpleTimeDist distribution;

	/**
	 * Construct a {@link TimeDistributionEntryBase} with the given data.
	 * 
	 * @param distribution the time distribution, which is copied.
	 */
	public TimeDistributionEntryBase(TimeDist distribution) {
		// The copy keeps later changes to the caller's distribution from affecting this entry.
		this.distribution = new SimpleTimeDist(distribution);
	}
	
	/**
	 * Return the distribution of this entry.
	 * @return the distribution of this entry.
	 */
	public TimeDist getDistribution() {
		return this.distribution;
	}
	
	public double getInterpreterPercentage() {
		// Returns a fraction, not a percent: 25 interpreter units out of 100 total gives 0.25. The
		// cast makes this floating-point division, so a zero total yields NaN or Infinity rather
		// than an exception. The same holds for the other component methods below.
		return (((double) this.distribution.getInterpreterTime()) / this.distribution.getTotalTime());
	}

	public double getInlinedPercentage() {
		return (((double) this.distribution.getInlinedTime()) / this.distribution.getTotalTime());
	}

	public double getCompiledPercentage() {
		return (((double) this.distribution.getCompiledTime()) / this.distribution.getTotalTime());
	}
	
	public double getNativeInterpreterPercentage() {
		return (((double) this.distribution.getNativeInterpreterTime()) / this.distribution.getTotalTime());
	}

	public double getNativeInlinedPercentage() {
		return (((double) this.distribution.getNativeInlinedTime()) / this.distribution.getTotalTime());
	}

	public double getNativeCompiledPercentage() {
		return (((double) this.distribution.getNativeCompiledTime()) / this.distribution.getTotalTime());
	}

	public double getOtherPercentage() {
		return (((double) this.distribution.getOtherTime()) / this.distribution.getTotalTime());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry#compareTo(com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry, com.sap.jvm.profiling.presentation.typed.EntryContext)
	 */
	public int compareTo(ProviderEntry otherEntry, EntryContext context) {
		// The other entry must be a TimeDistributionEntryBase, or the cast throws
		// ClassCastException.
		final TimeDist other = ((TimeDistributionEntryBase) otherEntry).distribution;
		return this.distribution.compareTo(other);
	}

	protected static TimeDist getDistribution(ProviderEntry entry) {
		// A null entry counts as an empty distribution, so callers comparing or diffing against a
		// missing entry need no null checks.
		if (entry == null) {
			return SimpleTimeDist.EMPTY;
		} else {
			return ((TimeDistributionEntryBase) entry).getDistribution();
		}
	}
	
	protected static TimeDist getSum(ProviderEntry[] entries) {
		// The sum starts from the empty distribution, so an empty array returns
		// SimpleTimeDist.EMPTY. A null element fails on the getDistribution call.
		TimeDist sum = SimpleTimeDist.EMPTY;
		for (int i = 0; i < entries.length; i++) {
			final TimeDistributionEntryBase entry = (TimeDistributionEntryBase) entries[i];
			sum = sum.getSum(entry.getDistribution());
		}
		return sum;
	}
}
