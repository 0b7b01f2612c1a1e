/*
 * Base for calling finders that derive roots from each incoming root on its own. Subclasses
 * implement addRoots, and this class keeps self and non-self results apart.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.util.IntArrayList;

public abstract class SimpleCallingRootFinderAdapter implements CallingRootFinder {

  protected abstract void addRoots(StackFrames stack, int frameIndex, IntArrayList out);

  public void getCallingRoots(StackFrames stack, IntArrayList selfIn, IntArrayList nonSelfIn, IntArrayList selfOut,
      IntArrayList nonSelfOut) {
    // Self roots are processed first and written only to selfOut. Non-self roots follow and are
    // written only to nonSelfOut, so subclasses never choose the output list themselves.
    for (int i = 0; i < selfIn.size(); i++) {
      addRoots(stack, selfIn.get(i), selfOut);
    }
    for (int i = 0; i < nonSelfIn.size(); i++) {
      addRoots(stack, nonSelfIn.get(i), nonSelfOut);
    }
  }

}
