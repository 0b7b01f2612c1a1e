package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.util.IntArrayList;

/**
 * Maps each root to the first caller-side frame not matched by the filter.
 */
public final class CallingNonFilteredRootFinder extends SimpleCallingRootFinderAdapter {

	private final MethodFilter filter;
	
	public CallingNonFilteredRootFinder(MethodFilter filter) {
		this.filter = filter;
	}
	
	/**
	 * At most one root per input. The top frame itself counts if it does not match. If every frame
	 * down to index 0 matches, the root is dropped.
	 */
	@Override
	protected void addRoots(StackFrames stack, int top, IntArrayList out) {
		// walk towards the callers and take the first frame not matched by the filter
		for (int i = top; i >= 0; i--) {
			if (!filter.matches(stack.getMethod(i))) {
				out.push(i);
				return;
			}
		}
	}

}
