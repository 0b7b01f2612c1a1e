/*
 * Reports as called roots the topmost frames of the thread's method-parameter entry events in
 * which a parameter of the named spec holds one of the requested values. It works like the
 * spec-only finder, but walks events and parameters from the highest index down. It also needs
 * setThreadInfo and setSession called first, and it reuses one frames object from the session.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.util.IntArrayList;

import java.util.Arrays;
import java.util.HashSet;

public class CalledParameterValueRootFinder
    implements CalledRootFinder, ThreadAwareRootFinder {
  private final String specName;
  private final HashSet<Parameter> values;
  private ThreadInfo threadInfo;
  private StackFrames frames;

  public CalledParameterValueRootFinder(String specName, Parameter[] values) {
    this.specName = specName;
    // The values go into a HashSet, so lookups depend on Parameter's equals and hashCode, and
    // duplicate values collapse into one.
    this.values = new HashSet<Parameter>(Arrays.asList(values));
  }

  public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
    int rootOffset = in.getMinValue();
    MethodParameterEntryEvent[] events = threadInfo.getEntryEvents();
    // Iterating from getEntryEventTop down to 0 means roots are pushed in descending event index
    // order.
    for (int i = threadInfo.getEntryEventTop(); i >= 0; i--) {
      MethodParameterEntryEvent event = events[i];
      MethodParameters parameters = event.getParameters();
      // check if a parameter of the spec has one of the requested values
      boolean specIsMatch = false;
      for (int j = parameters.getNrOfParameters() - 1; j >= 0; j--) {
        // Both the spec name and the value must match on the same parameter. A parameter of that
        // spec with some other value does not count.
        if (parameters.getSpec(j).getName().equals(specName) && values.contains(parameters.getParameter(j))) {
          specIsMatch = true;
          break;
        }
      }
      if (specIsMatch) {
        // if the spec is contained, resolve the stack trace of the entry event
        frames.fillIn(event.getStackTraceIndex());
        assert frames.getNrOfFrames() <= stack.getNrOfFrames();
        // As with the spec finder, only event stacks whose top frame is at or above the lowest
        // incoming root are reported. The pushed value is the frame count minus one.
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
    // The stack-frames object from the session's stack trace manager is refilled for every
    // matching event.
    frames = session.getStackTraceManager().getStackFramesObject(true);
  }

}
