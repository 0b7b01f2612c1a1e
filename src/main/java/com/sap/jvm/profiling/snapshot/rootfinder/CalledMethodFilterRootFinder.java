/*
 * Reports as called roots the frames, from the lowest incoming root up to the stack top, whose
 * method passes a method filter. If an inline filter is set and every frame in that range passes
 * it, every frame in the range is reported instead and the main filter is not consulted.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledMethodFilterRootFinder implements CalledRootFinder {
  private final MethodFilter filter;
  private final MethodFilter inlineFilter;

  public CalledMethodFilterRootFinder(MethodFilter filter, MethodFilter inlineFilter) {
    this.filter = filter;
    this.inlineFilter = inlineFilter;
  }

  public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    int top = stack.getNrOfFrames();
    int bottom = in.getMinValue();
    int i;
    // A null inline filter skips the all-inlined check, and only the main filter decides.
    if (inlineFilter != null) {
      boolean inlinedAway = true;
      // Stops at the first frame that fails the inline filter, so the fallback below runs as soon
      // as any frame is not inlined away.
      for (i = bottom; i < top; i++) {
        if (!inlineFilter.matches(stack.getMethod(i))) {
          inlinedAway = false;
          break;
        }
      }
      // For example, with bottom 2 and 5 frames, if frames 2..4 all pass the inline filter, then
      // 2, 3 and 4 are pushed whatever the main filter says.
      if (inlinedAway) {
        // all methods were inlined away, report all
        for (i = bottom; i < top; i++) {
          out.push(i);
        }
        return;
      }
    }
    for (i = bottom; i < top; i++) {
      MethodObject method = stack.getMethod(i);
      if (filter.matches(method)) {
        out.push(i);
      }
    }
  }

}
