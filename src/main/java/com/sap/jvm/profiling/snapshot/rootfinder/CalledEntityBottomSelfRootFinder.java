/*
 * Finds, for each combined entity, a chain of matches that runs up the stack from the lowest
 * incoming root, where each search resumes at the top of the previous match. Only the start of the
 * last match in the chain is reported, and only when that match ends exactly at the stack top.
 * Nothing is pushed for an entity with no match.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;
import com.sap.jvm.profiling.util.IntArrayList;

public class CalledEntityBottomSelfRootFinder implements CalledRootFinder {
  private final CombinedEntityMatcher[] entities;

  /**
   * Builds one matcher per entity up front, so each call to getCalledRoots reuses them in the same
   * order as the given array.
   */
  public CalledEntityBottomSelfRootFinder(CombinedEntity[] entities) {
    this.entities = new CombinedEntityMatcher[entities.length];
    for (int i = 0; i < entities.length; i++) {
      this.entities[i] = entities[i].createMatcher();
    }
  }

  public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    int bottom = in.getMinValue();
    int top = stack.getNrOfFrames();
    for (int i = 0; i < entities.length; i++) {
      // The search window runs from the lowest incoming root to the frame count, so frames below
      // every incoming root are never considered.
      int start = entities[i].getBottomMostBottom(stack, true, bottom, top);
      int startTop = -1;
      int lastStart = -1;
      // A negative start ends the chain. lastStart and startTop then hold the last match, or stay
      // -1 if there was none.
      while (start >= 0) {
        lastStart = start;
        startTop = entities[i].getTopForBottom(stack, start, top);
        start = entities[i].getBottomMostBottom(stack, true, startTop, top);
      }
      // With no match, startTop stays -1 and can never equal the frame count. For example, with 8
      // frames and matches spanning 2..5 and 5..8, only 5 is pushed.
      if (startTop == top) {
        // we only report the match if it is leading to the end of the current stack
        // (i.e. it is currently running)
        out.push(lastStart);
      }
    }
  }

}
