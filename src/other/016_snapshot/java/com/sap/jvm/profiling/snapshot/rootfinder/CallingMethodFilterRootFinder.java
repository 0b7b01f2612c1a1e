/*
 * Applies the same selection separately to the self and non-self inputs, each routed to its own
 * output. The highest index in an input bounds the scan, and frames from 0 through it whose method
 * matches the filter are pushed. If an inline filter matches every frame in that range, all of
 * them are pushed instead.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.util.IntArrayList;

public class CallingMethodFilterRootFinder implements CallingRootFinder {
	private final MethodFilter filter;
	private final MethodFilter inlineFilter;
	
	public CallingMethodFilterRootFinder(MethodFilter filter, MethodFilter inlineFilter) {
		this.filter = filter;
		this.inlineFilter = inlineFilter;
	}
	
	public void getCallingRoots(StackFrames stack, IntArrayList selfIn, IntArrayList nonSelfIn,
			IntArrayList selfOut, IntArrayList nonSelfOut) {
		// An empty input leaves its output untouched and is never asked for a maximum.
		if(!selfIn.isEmpty()) {
			addRoots(stack, selfIn, selfOut);
		}
		if(!nonSelfIn.isEmpty()) {
			addRoots(stack, nonSelfIn, nonSelfOut);
		}
	}
	
	private void addRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
		// The bound is inclusive, so an input maximum of 3 scans frames 0 to 3.
		int top = in.getMaxValue();
		if (inlineFilter != null) {
			boolean inlinedAway = true;
			for (int i = 0; i <= top; i++) {
				if (inlineFilter.matches(stack.getMethod(i)) == false) {
					inlinedAway = false;
					break;
				}
			}
			if (inlinedAway) {
				for (int i = 0; i <= top; i++) {
					out.push(i);
				}
				// The main filter is skipped once the inline filter has covered the whole range.
				return;
			}
		}
		for (int i = 0; i <= top; i++) {
			MethodObject method = stack.getMethod(i);
			if (filter.matches(method)) {
				out.push(i);
			}
		}
	}
}
