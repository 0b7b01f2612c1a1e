package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

/**
 * Base class for {@link ProviderEntry} implementations that provide a 
 * {@link com.sap.jvm.profiling.snapshot.tbs.TimeDist time distribution}.<br>
 * Provides the distribution object and some helper functions to use this distribution.<br>
 */
public class TimeDistributionEntryBase implements ProviderEntry 
{
	private final SimpleTimeDist distribution;
	
	public TimeDistributionEntryBase(TimeDist distribution) {
		// Wraps the given distribution in a new SimpleTimeDist, so this entry never holds the
		// caller's TimeDist object itself.
		this.distribution = new SimpleTimeDist(distribution);
	}
	
	protected TimeDist getDistribution() {
		return distribution;
	}
	
	public long getInterpreterTime()
	{
		return distribution.getInterpreterTime();
	}
	
	public double getInterpreterPercentage()
	{
		// The percentage getters return a fraction, not a value scaled by 100. For example, 250 of
		// 1000 gives 0.25. With a total of 0, double division gives NaN or Infinity rather than an
		// exception.
		return 1.0 * getInterpreterTime() / getTotalTime();
	}
	
	public long getInlinedTime()
	{
		// Inlined, compiled and their native counterparts include the tier1 part. Interpreter,
		// native interpreter and other times have no tier1 share.
		return distribution.getInlinedTime() + distribution.getInlinedTier1Time();
	}
	
	public double getInlinedPercentage()
	{
		return 1.0 * getInlinedTime() / getTotalTime();
	}
	
	public long getCompiledTime()
	{
		return distribution.getCompiledTime() + distribution.getCompiledTier1Time();
	}
	
	public double getCompiledPercentage()
	{
		return 1.0 * getCompiledTime() / getTotalTime();
	}
	
	public long getNativeInterpreterTime()
	{
		return distribution.getNativeInterpreterTime();
	}
	
	public double getNativeInterpreterPercentage()
	{
		return 1.0 * getNativeInterpreterTime() / getTotalTime();
	}
	
	public long getNativeInlinedTime()
	{
		return distribution.getNativeInlinedTime() + distribution.getNativeInlinedTier1Time();
	}
	
	public double getNativeInlinedPercentage()
	{
		return 1.0 * getNativeInlinedTime() / getTotalTime();
	}
	
	public long getNativeCompiledTime()
	{
		return distribution.getNativeCompiledTime() + distribution.getNativeCompiledTier1Time();
	}
	
	public double getNativeCompiledPercentage()
	{
		return 1.0 * getNativeCompiledTime() / getTotalTime();
	}
	
	public long getOtherTime()
	{
		return distribution.getOtherTime();
	}
	
	public long getTotalTime()
	{
		return distribution.getTotalTime();
	}
	
	public double getOtherPercentage()
	{
		return 1.0 * getOtherTime() / getTotalTime();
	}

	@Override
	public int compareTo(ProviderEntry otherEntry, EntryContext context)
	{
		// The other entry must also be a TimeDistributionEntryBase, or the cast throws
		// ClassCastException.
		TimeDist other = ((TimeDistributionEntryBase)otherEntry).distribution;
		return distribution.compareTo(other);
	}
	
	/**
	 * Gets the distribution of the provided {@link ProviderEntry} or an
	 * empty one if <tt>null</tt> is passed.
	 * @param entry The ProviderEntry which distribution is asked for (can be null)
	 * @return the distribution of the ProvideEntry or an empty TimeDist in case of null
	 */
	protected static TimeDist getDistribution(ProviderEntry entry)
	{
		return (entry == null) ? SimpleTimeDist.EMPTY : ((TimeDistributionEntryBase)entry).getDistribution();
	}
	
	/**
	 * Unlike getDistribution(ProviderEntry), this method does not accept null elements. An empty
	 * array returns SimpleTimeDist.EMPTY.
	 */
	public static TimeDist getSum(ProviderEntry[] entries) {
		TimeDist sum = SimpleTimeDist.EMPTY;
		for (int i = 0; i < entries.length; i++) {
			TimeDistributionEntryBase entry = (TimeDistributionEntryBase) entries[i];
			sum = sum.getSum(entry.getDistribution());
		}
		return sum;
	}
}
