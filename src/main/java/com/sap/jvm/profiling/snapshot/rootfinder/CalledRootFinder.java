package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

/**
 * Roots are appended to out. A call may add none, one or several indices, possibly repeated.
 */
public interface CalledRootFinder {
	/**
	 * The stack may be incomplete: the in array specifies frames that MUST NOT
	 * be considered as possible roots.
	 * @param stack The stack, see above
	 * @param in Minimum stack index where stack is filled in
	 * @param out Selected frame indices in the stack
	 */
	void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out);
}
