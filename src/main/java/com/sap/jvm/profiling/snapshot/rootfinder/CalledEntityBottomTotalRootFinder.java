/*
 * Reports, for each combined entity, the start of every match found while walking up the stack
 * from the lowest incoming root. Each next search begins at the top of the previous match, so the
 * reported starts do not overlap and appear in ascending order per entity.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;
import com.sap.jvm.profiling.util.IntArrayList;

public class CalledEntityBottomTotalRootFinder implements CalledRootFinder {
  private final CombinedEntityMatcher[] entities;

  public CalledEntityBottomTotalRootFinder(CombinedEntity[] entities) {
    this.entities = new CombinedEntityMatcher[entities.length];
    for (int i = 0; i < entities.length; i++) {
      this.entities[i] = entities[i].createMatcher();
    }
  }

  public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    int bottom = in.getMinValue();
    int top = stack.getNrOfFrames();
    for (int i = 0; i < entities.length; i++) {
      int start = entities[i].getBottomMostBottom(stack, true, bottom, top);
      // Unlike the self variant, every start in the chain is pushed, not just the last one. For
      // example, matches spanning 2..5 and 5..8 push both 2 and 5.
      while (start >= 0) {
        out.push(start);
        int startTop = entities[i].getTopForBottom(stack, start, top);
        start = entities[i].getBottomMostBottom(stack, true, startTop, top);
      }
    }
  }

}
