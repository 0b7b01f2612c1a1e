/*
 * Reports as called roots the topmost frames of the current thread's method-parameter entry events
 * that carry a parameter spec with the configured name. setThreadInfo and setSession must both be
 * called before getCalledRoots, because the thread info supplies the events and the session
 * supplies a reusable frames object. That frames object is refilled for each matching event.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.util.IntArrayList;

public class CalledMethodParameterRootFinder
    implements CalledRootFinder, ThreadAwareRootFinder {
  private final String specName;
  private ThreadInfo threadInfo;
  private StackFrames frames;

  public CalledMethodParameterRootFinder(String specName) {
    this.specName = specName;
  }

  /**
   * Events are read from index 0 through getEntryEventTop inclusive, so roots are pushed in event
   * index order.
   */
  public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    int rootOffset = in.getMinValue();
    MethodParameterEntryEvent[] events = threadInfo.getEntryEvents();
    for (int i = 0; i <= threadInfo.getEntryEventTop(); i++) {
      MethodParameterEntryEvent event = events[i];
      MethodParameters parameters = event.getParameters();
      // check if we have a matching parameter spec at all
      boolean specIsMatch = false;
      // Only spec names are compared here, not values. The first hit ends the scan, so a spec that
      // appears twice still yields one root per event.
      for (int j = 0; j < parameters.getNrOfParameters(); j++) {
        if (parameters.getSpec(j).getName().equals(specName)) {
          specIsMatch = true;
          break;
        }
      }
      if (specIsMatch) {
        // if the spec is contained, resolve the stack trace of the entry event
        frames.fillIn(event.getStackTraceIndex());
        assert frames.getNrOfFrames() <= stack.getNrOfFrames();
        // The pushed index is the event's top frame, filtered against the lowest incoming root.
        // For example, an event stack of 7 frames with rootOffset 4 pushes 6, while rootOffset 7
        // pushes nothing.
        if (frames.getNrOfFrames() - 1 >= rootOffset) {
          out.push(frames.getNrOfFrames() - 1);
        }
      }
    }
  }

  public void setThreadInfo(ThreadInfo info) {
    this.threadInfo = info;
  }

  public void setSession(ProfilingSession session) {
    // The frames object comes from the session's stack trace manager and is reused across all
    // calls.
    frames = session.getStackTraceManager().getStackFramesObject(true);
  }

}
