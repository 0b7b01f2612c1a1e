package com.sap.jvm.profiling.snapshot.impl.tosfinder;

import com.sap.jvm.profiling.core.type.StackFrames;

/**
 * Interface for classes that find the top stack frame.
 */
public interface TopOfStackFinder
{
	/**
	 * Find the top stack frame for the first <code>nrOfFrames</code>
	 * stack <code>frames</code>.
	 */
	int getTopIndex(StackFrames frames, int nrOfFrames);
}
