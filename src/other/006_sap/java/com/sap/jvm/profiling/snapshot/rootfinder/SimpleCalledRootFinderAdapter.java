package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

/**
 * Base for called finders that derive roots from each incoming root on its own. Subclasses
 * implement addRoots and receive the stack's frame count as the upper bound.
 */
public abstract class SimpleCalledRootFinderAdapter implements CalledRootFinder {

  protected abstract void addRoots(StackFrames stack, int frameIndex, int top, IntArrayList out);

  public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    int top = stack.getNrOfFrames();
    // Incoming roots are passed to addRoots in list order, each with the same top.
    for (int i = 0; i < in.size(); i++) {
      addRoots(stack, in.get(i), top, out);
    }
  }
}
