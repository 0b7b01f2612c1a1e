/*
 * Reports the last frame of each method path that matches the stack when anchored at the lowest
 * incoming root.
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
    // all paths are matched starting at the lowest incoming root
    int rootOffset = in.getMinValue();
    for (MethodPath path : paths) {
      if (path.matches(stack, rootOffset)) {
        // The pushed index is the path's top frame. For example, with rootOffset 3 and a path of
        // length 2, frames 3..4 match and 4 is pushed.
        out.push(rootOffset + path.length() - 1);
      }
    }
  }

}
