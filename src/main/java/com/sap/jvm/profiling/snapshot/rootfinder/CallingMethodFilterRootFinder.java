/*
 * Reports as calling roots the frames from the stack bottom up to the highest incoming root whose
 * method passes a filter. Self and non-self incoming roots are handled independently, and each
 * writes to its own output list. As in the called variant, if an inline filter is set and every
 * scanned frame passes it, all scanned frames are reported.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.util.IntArrayList;

public class CallingMethodFilterRootFinder implements CallingRootFinder {
  private final MethodFilter filter;
  private final MethodFilter inlineFilter;

  public CallingMethodFilterRootFinder(MethodFilter filter, MethodFilter inlineFilter) {
    this.filter = filter;
    this.inlineFilter = inlineFilter;
  }

  public void getCallingRoots(StackFrames stack, IntArrayList selfIn, IntArrayList nonSelfIn, IntArrayList selfOut,
      IntArrayList nonSelfOut) {
    // Empty input lists are skipped, so getMaxValue is only called on a list with entries.
    if (!selfIn.isEmpty()) {
      addRoots(stack, selfIn, selfOut);
    }
    if (!nonSelfIn.isEmpty()) {
      addRoots(stack, nonSelfIn, nonSelfOut);
    }
  }

  private void addRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    // The scan covers frames 0 through the highest incoming index, inclusive. For example,
    // incoming roots {2, 5} scan frames 0..5.
    int top = in.getMaxValue();
    int i;
    if (inlineFilter != null) {
      boolean inlinedAway = true;
      for (i = 0; i <= top; i++) {
        if (!inlineFilter.matches(stack.getMethod(i))) {
          inlinedAway = false;
          break;
        }
      }
      if (inlinedAway) {
        // all methods were inlined away, report all
        for (i = 0; i <= top; i++) {
          out.push(i);
        }
        return;
      }
    }
    for (i = 0; i <= top; i++) {
      MethodObject method = stack.getMethod(i);
      if (filter.matches(method)) {
        out.push(i);
      }
    }
  }
}
