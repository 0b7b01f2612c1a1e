/*
 * Tests each method path backward from the highest frame index across both inputs. The path's
 * lowest frame is pushed to the self or non-self output, depending on which input supplied that
 * index.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.util.MethodPath;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CallingMethodPathsRootFinder implements CallingRootFinder {
	private final MethodPath[] paths;

	public CallingMethodPathsRootFinder(MethodPath[] paths) {
		this.paths = paths;
	}

	public void getCallingRoots(StackFrames stack, IntArrayList selfIn, IntArrayList nonSelfIn,
			IntArrayList selfOut, IntArrayList nonSelfOut) {
		// -1 marks that selfIn is empty, so a root found then always goes to nonSelfOut.
		int selfRootOffset = -1;
		int rootOffset;

		if(selfIn.isEmpty()) {
			rootOffset = nonSelfIn.getMaxValue();
		}
		else {
			selfRootOffset = selfIn.getMaxValue();
			if(nonSelfIn.isEmpty()) {
				rootOffset = selfRootOffset;
			}
			else {
				rootOffset = Math.max(selfRootOffset, nonSelfIn.getMaxValue());
			}
		} 

		for (MethodPath path : paths) {
			if (path.matchesReverse(stack, rootOffset)) {
				// A tie between the two maxima goes to self. With self max 4, non-self max 6 and a
				// 3-method path, 4 is pushed to nonSelfOut.
				if(rootOffset == selfRootOffset) {
					selfOut.push(rootOffset - path.length() + 1);
				}
				else {
					nonSelfOut.push(rootOffset - path.length() + 1);
				}
			}
		}
	}
}
