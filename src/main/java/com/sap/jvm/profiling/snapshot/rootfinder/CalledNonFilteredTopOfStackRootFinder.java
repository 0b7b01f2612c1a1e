/*
 * Pushes the topmost frame whose method the filter rejects, scanning down from top-1. Frame bottom
 * itself is never tested, so if every frame above it matches, nothing is pushed.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledNonFilteredTopOfStackRootFinder extends SimpleCalledRootFinderAdapter {
	private final MethodFilter filter;
	
	public CalledNonFilteredTopOfStackRootFinder(MethodFilter filter) {
		this.filter = filter;
	}
	
	@Override
	protected void addRoots(StackFrames stack, int bottom, int top, IntArrayList out) {
		for (int i = top-1; i > bottom; i--) {
			if (filter.matches(stack.getMethod(i)) == false) {
				out.push(i);
				break;
			}
		}
	}
}
