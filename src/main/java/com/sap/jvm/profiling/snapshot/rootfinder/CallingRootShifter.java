package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public class CallingRootShifter extends SimpleCallingRootFinderAdapter {
	
	/**
	 * A root at frame 0 has no caller and is dropped. For example, 5 becomes 4.
	 */
	@Override
	protected void addRoots(StackFrames stack, int top, IntArrayList out) {
	    // the root moves one frame towards the caller, if there is one
	    if (top>0) out.push(top-1);
	}

}
