/*
 * Pushes the topmost frame, top-1, as the only root, or nothing when the range is empty.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledTopOfStackRootFinder extends SimpleCalledRootFinderAdapter {
	@Override
	protected void addRoots(StackFrames stack, int bottom, int top, IntArrayList out) {
		if (bottom < top) {
			out.push(top-1);
		}
	}
}
