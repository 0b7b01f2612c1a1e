/*
 * Matches each method path backwards from the highest incoming root, taken over both the self and
 * non-self lists, and reports the lowest frame of each matching path. A hit goes to the self
 * output only when that highest root came from the self list.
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

  public void getCallingRoots(StackFrames stack, IntArrayList selfIn, IntArrayList nonSelfIn, IntArrayList selfOut,
      IntArrayList nonSelfOut) {
    // selfRootOffset stays -1 when there are no self roots, so the equality test below then always
    // sends hits to nonSelfOut.
    int selfRootOffset = -1;
    int rootOffset;
    if (selfIn.isEmpty()) {
      rootOffset = nonSelfIn.getMaxValue();
    } else {
      selfRootOffset = selfIn.getMaxValue();
      if (nonSelfIn.isEmpty()) {
        rootOffset = selfRootOffset;
      } else {
        // If both lists share the same maximum, rootOffset equals selfRootOffset and the hit is
        // treated as self.
        rootOffset = Math.max(selfRootOffset, nonSelfIn.getMaxValue());
      }
    }
    for (MethodPath path : paths) {
      if (path.matchesReverse(stack, rootOffset)) {
        if (rootOffset == selfRootOffset) {
          // The pushed index is the path's bottom frame. For example, rootOffset 6 with a path of
          // length 3 matches frames 4..6 and pushes 4.
          selfOut.push(rootOffset - path.length() + 1);
        } else {
          nonSelfOut.push(rootOffset - path.length() + 1);
        }
      }
    }
  }
}
