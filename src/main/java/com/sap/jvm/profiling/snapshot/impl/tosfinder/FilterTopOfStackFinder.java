package com.sap.jvm.profiling.snapshot.impl.tosfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * {@link TopOfStackFinder} that determines TOS based on a {@link MethodFilter}.
 */
public final class FilterTopOfStackFinder implements TopOfStackFinder
{
	private final MethodFilter filter;
	
	/**
	 * Create a new {@link TopOfStackFinder} using the given method filter.
	 */
	public FilterTopOfStackFinder(MethodFilter filter)
	{
		this.filter = filter;
	}
	
	/**
	 * Return the top frame of stack which is the nearest outer frame that does not match the method filter.
	 */
	public int getTopIndex(StackFrames frames, int nrOfFrames)
	{
		// Scans from index nrOfFrames-1 downward and returns the highest index whose method the
		// filter does not match.
		for (int i = nrOfFrames-1; i >= 0; --i)
		{
			if (!filter.matches(frames.getMethodLocation(i).getMethod()))
			{
				return i;
			}
		}
		// Every frame matched, or nrOfFrames was zero.
		return -1;
	}
}
