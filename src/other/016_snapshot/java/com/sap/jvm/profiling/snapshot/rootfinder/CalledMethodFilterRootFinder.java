/*
 * Selects frames from the lowest input index up to the stack top whose method matches the filter.
 * When an inline filter is given and it matches every frame in that range, all of those frames are
 * pushed instead and the main filter is never consulted.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledMethodFilterRootFinder implements CalledRootFinder {
	private final MethodFilter filter;
	private final MethodFilter inlineFilter;
	
	public CalledMethodFilterRootFinder(MethodFilter filter, MethodFilter inlineFilter) {
		this.filter = filter;
		this.inlineFilter = inlineFilter;
	}
	
	public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
		int top = stack.getNrOfFrames();
		int bottom = in.getMinValue();
		if (inlineFilter != null) {
			// Stays true for an empty range, which then pushes nothing and returns early.
			boolean inlinedAway = true;
			for (int i = bottom; i < top; i++) {
				if (inlineFilter.matches(stack.getMethod(i)) == false) {
					inlinedAway = false;
					break;
				}
			}
			if (inlinedAway) {
				for (int i = bottom; i < top; i++) {
					out.push(i);
				}
				return;
			}
		}
		for (int i = bottom; i < top; i++) {
			MethodObject method = stack.getMethod(i);
			if (filter.matches(method)) {
				out.push(i);
			}
		}
	}
}
