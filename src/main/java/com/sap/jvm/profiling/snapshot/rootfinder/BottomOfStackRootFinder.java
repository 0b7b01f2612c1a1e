/*
 * A root finder that pushes frame index 0 as its only root, whatever bottom and top it is given.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public class BottomOfStackRootFinder extends SimpleCalledRootFinderAdapter {
	@Override
	protected void addRoots(StackFrames stack, int bottom, int top, IntArrayList out) {
		out.push(0);
	}
}
