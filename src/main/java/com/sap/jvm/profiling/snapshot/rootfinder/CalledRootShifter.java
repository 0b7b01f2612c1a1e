/*
 * Pushes the frame just above bottom when the range holds at least two frames: bottom 3 and top 5
 * give 4, while top 4 gives nothing.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public class CalledRootShifter extends SimpleCalledRootFinderAdapter {
	@Override
	protected void addRoots(StackFrames stack, int bottom, int top, IntArrayList out) {
		if (bottom < top-1) {
			out.push(bottom+1);
		}
	}
}
