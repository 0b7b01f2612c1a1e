/*
 * Reduces the called-root contract to a per-root callback, handing each incoming root to addRoots
 * one at a time.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public abstract class SimpleCalledRootFinderAdapter implements CalledRootFinder {
    
    protected abstract void addRoots(StackFrames stack, int frame, int top, IntArrayList out);

    public void getCalledRoots(StackFrames stack, IntArrayList roots, IntArrayList nonSelfRoots) {
        // top is the frame count, one past the highest valid frame index, and every result lands
        // in nonSelfRoots.
        int top = stack.getNrOfFrames();
        for(int i=0;i<roots.size();++i) addRoots(stack, roots.get(i), top, nonSelfRoots);
    }
}
