/*
 * Extends the detailed profiling print stream so that, when JRuby support is on, each printed
 * stack trace is followed by a JRuby view of it. Two stack-frame buffers from the session are
 * shared with a StackJRubyfier: the trace is loaded into the first, and the rubified frames are
 * read from the second.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.DetailedProfilingPrintStream;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.util.StackJRubyfier;

import java.io.PrintStream;

public class ToolsProfilingPrintStream extends DetailedProfilingPrintStream {
  private final boolean supportJRuby;
  private final StackFrames frames;
  private final StackFrames rubyFrames;
  private final StackJRubyfier rubyfier;
  
  public ToolsProfilingPrintStream(PrintStream base, int indentation, int maxThreadName,
      ProfilingSession session, boolean supportJRuby) {
    super(base, indentation, maxThreadName, session);
    this.supportJRuby = supportJRuby;
    frames = session.getStackTraceManager().getStackFramesObject(true);
    rubyFrames = session.getStackTraceManager().getStackFramesObject(true);
    rubyfier = new StackJRubyfier(frames, rubyFrames, session);
  }
  
  public void resetIndent() {
    setIndent(0);
  }

  @Override
  protected void printStackTrace(int stackTraceIndex, int pos) {
    super.printStackTrace(stackTraceIndex, pos);
    if (!supportJRuby) {
      return;
    }

    // The trace must be filled into frames before rubify runs, because the rubyfier was built on
    // frames and its result is then read from rubyFrames.
    frames.fillIn(stackTraceIndex);
    rubyfier.rubify(0, false, false);
    println();
    println("JRuby:");
    
    println();
    if (rubyFrames.getNrOfFrames() > 0) {
      int oldIndent = getIndent();
      int nrOfFrames = rubyFrames.getNrOfFrames();
      setIndent(pos);
      // Frames are printed from the last index down to 0 at the caller's position, and the old
      // indent is restored afterwards so later output keeps its indentation.
      for (int i = 0; i < nrOfFrames; ++i) {
        println();
        print(rubyFrames.getMethodLocation(nrOfFrames - i - 1).toString());
      }
      setIndent(oldIndent);
    }
  }
}
