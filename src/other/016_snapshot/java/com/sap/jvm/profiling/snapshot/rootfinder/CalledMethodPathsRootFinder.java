/*
 * For each method path that matches the stack from the lowest input index, pushes the index of the
 * path's last frame; offset 2 and a 3-method path give 4.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.util.MethodPath;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledMethodPathsRootFinder implements CalledRootFinder {
	private final MethodPath[] paths;

	public CalledMethodPathsRootFinder(MethodPath[] paths) {
		this.paths = paths;
	}

	public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
		int rootOffset = in.getMinValue();
		for (MethodPath path : paths) {
			if (path.matches(stack, rootOffset)) {
				out.push(rootOffset + path.length() - 1);
			}
		}
	}
}
