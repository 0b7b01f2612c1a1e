/*
 * Contract for turning root frame indices of a stack into new roots, with two input lists each
 * mapped to an output list.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public interface CallingRootFinder {
    void getCallingRoots(StackFrames stack, IntArrayList selfRootsIn, IntArrayList nonSelfRootsIn, IntArrayList selfRootsOut, IntArrayList nonSelfRootsOut);
}
