/*
 * Reduces the calling-root contract to a per-root callback: self inputs expand only into the self
 * output and non-self inputs only into the non-self output.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public abstract class SimpleCallingRootFinderAdapter implements CallingRootFinder {

	/**
	 * top is one frame index taken from an input list, and a subclass may push zero or more
	 * indices to out.
	 */
	protected abstract void addRoots(StackFrames stack, int top, IntArrayList out);
	
	public void getCallingRoots(StackFrames stack, IntArrayList selfRootsIn, IntArrayList nonSelfRootsIn, IntArrayList selfRootsOut, IntArrayList nonSelfRootsOut) {
		for (int i=0;i<selfRootsIn.size();++i) addRoots(stack, selfRootsIn.get(i), selfRootsOut);
		for (int i=0;i<nonSelfRootsIn.size();++i) addRoots(stack, nonSelfRootsIn.get(i), nonSelfRootsOut);
	}
	
}
