package com.sap.jvm.profiling.snapshot.impl.tosfinder;

import com.sap.jvm.profiling.core.type.StackFrames;

/**
 * Combines a list of {@link TopOfStackFinder}s to a new {@link TopOfStackFinder}.
 */
public final class CombinedTopOfStackFinder implements TopOfStackFinder
{
	private final TopOfStackFinder[] finders;
	
	/**
	 * Create a new {@link TopOfStackFinder} that uses <code>finders</code> to determine TOS.
	 */
	public CombinedTopOfStackFinder(TopOfStackFinder[] finders)
	{
		this.finders = finders;
	}
	
	
	/**
	 * Returns the lowest index any finder reports. With no finders the result is nrOfFrames-1.
	 * Example: with 10 frames and finders reporting 7 and 4, the result is 4.
	 */
	public int getTopIndex(StackFrames frames, int nrOfFrames)
	{
		int tos;
		final int oldTOS = nrOfFrames;
		int newTOS = nrOfFrames;
		do
		{
			tos = newTOS;
			for (int i = 0; i < finders.length; i++)
			{
				// The +1 turns a finder's -1 into 0, so the combined result can still reach -1.
				newTOS = Math.min(newTOS, finders[i].getTopIndex(frames, oldTOS)+1);
			}
		} while (newTOS < tos);
		
		return newTOS-1;
	}
}
