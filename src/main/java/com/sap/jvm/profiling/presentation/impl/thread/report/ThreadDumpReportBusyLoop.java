package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBusyLoop;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Generates a thread dump report for the {@link ThreadDumpHintBusyLoop} hint.
 * 
 */
public class ThreadDumpReportBusyLoop implements ThreadDumpReport {

  private final DescriptionViewer    viewer;

  /**
   * A collection of helper functions to create common renderers
   */
  private final ThreadDumpReportNodes     nodes;

  /**
   * Provider for links within the same activation (to threads and objects)
   */
  private final ThreadDumpReportProviderImpl provider;

  /**
   * Public constructor for this class
   * 
   * @param viewer
   *          The active description viewer
   * @param provider
   *          a thread dump report provider for resource specific links
   * @param nodes
   *          a generator of renderers for information pieces like values percentages or links (commonly used by all
   *          report items)
   */
  public ThreadDumpReportBusyLoop(DescriptionViewer viewer, ThreadDumpReportProviderImpl provider,
      ThreadDumpReportNodes nodes) {
    this.viewer = viewer;
    this.nodes = nodes;
    this.provider = provider;
  }

  @Override
  public RendererNode generateHint(ThreadDumpHint hint) {
    // Only valid for ThreadDumpHintBusyLoop; any other hint type throws ClassCastException.
    ThreadDumpHintBusyLoop liveLockHint = (ThreadDumpHintBusyLoop)hint;
    ThreadDumps threadDumps = liveLockHint.getSummary().getThreadDumps();
    // the start index of the thread dump for the interval (determines the start of the stack)
    int startIndex = liveLockHint.getThreadDumpIndex();
    // the index of the thread run
    int threadIndex = liveLockHint.getThreadRunIndex();
    // get the thread run and its range of thread dump indices
    ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadIndex);
    int startDumpIndex = threadDumps.getThreadRunStartIndex(threadRun);
    int endDumpIndex = threadDumps.getThreadRunEndIndex(threadRun);
    // Stays null if startIndex > endDumpIndex, because the loop below then never runs.
    StackFrames stackFrames = null;
    // the absolute thread dump index representing the deepest stack
    // initially assigned with the start index
    int maxIndex = startIndex;
    // get the deepest stack within the interval (from start to end) that we will use for next steps
    for (int i = startIndex; i <= endDumpIndex; i++) {
      // threadRun is indexed by the absolute dump index i, so it must hold entries up to
      // endDumpIndex.
      StackFrames curFrames = threadDumps.getStackFrame(threadRun[i].getStackTraceIndex());
      // A strict greater-than keeps the earliest dump when several stacks have the same depth.
      if (stackFrames == null || curFrames.getNrOfFrames() > stackFrames.getNrOfFrames()) {
        stackFrames = curFrames;
        maxIndex = i;
      }
    }
    // if we have a stackframe at all take the method with the index specified by stackBottomprefix - 1
    assert (stackFrames != null && stackFrames.getNrOfFrames() >= liveLockHint.getStackBottomPrefix());
    // stackBottomPrefix is one-based, so subtract 1 to get the frame index. With assertions
    // disabled, a null stackFrames fails here with NullPointerException.
    MethodObject method = stackFrames.getMethod(liveLockHint.getStackBottomPrefix() - 1);
    RendererNode liveLockInfo = nodes.replace(I18n.___2("A thread seems to be trapped in a busy loop in method {0}."),
        nodes.method(method, false));

    RendererNode detailedLiveLockInfo = nodes.replace(I18n.___2("With a confidence of {0}, thread {1} seems to be " +
        "trapped in a busy loop in method {2}."), nodes.percentage(hint.getImportance(), 0), provider.threadLink(
        threadIndex, viewer), nodes.method(method, true));

    // the full stack
    ThreadDumpItem item = threadDumps.getThreadDumpItem(maxIndex, threadIndex);

    // The stack is rendered from the deepest dump found above. Example: 40 frames and a prefix of
    // 5 pass 10, 40 and 35.
    RendererNode stackRenderer = nodes.stack(provider, item, 10, stackFrames.getNrOfFrames(), stackFrames
        .getNrOfFrames()
        - liveLockHint.getStackBottomPrefix());
    stackRenderer = viewer.newMarginNode(stackRenderer, nodes.stackMargin());
    stackRenderer = nodes.smallFont(stackRenderer);

    // the elapsed time for the interval from start to end index
    long deltaTimeNs = ThreadDumpReportNodes.convert2nanos(liveLockHint.getSummary().getElapsedTimeDiff(startIndex,
        endDumpIndex));
    // the elapsed time for the interval from the start of the thread run to the end index
    long totalTimeNs = ThreadDumpReportNodes.convert2nanos(liveLockHint.getSummary().getElapsedTimeDiff(startDumpIndex,
        endDumpIndex));
    // The proportion is deltaTimeNs / totalTimeNs. Example: 2 s of an 8 s run gives 0.25.
    assert (deltaTimeNs > 0);
    // get the proportion of the interval among the total running time of the thread
    double proportion = (double)deltaTimeNs / (double)totalTimeNs;

    RendererNode progressInfo = nodes.replace(I18n.___2("The thread consumed {0} of a CPU core in the last {1}.\n"
        + "This is about {2} of the thread's running time in the observed interval.\n"), nodes.percentage(liveLockHint
        .getCPURatio(), 1), nodes.value(ElapsedTime.PROTOTYPE.create(deltaTimeNs)), nodes.percentage(proportion, 1));

    detailedLiveLockInfo = nodes.lines(detailedLiveLockInfo, progressInfo, I18n
        .___2("The thread was executing the following stack:"), stackRenderer);
    return nodes.hint(hint, liveLockInfo, detailedLiveLockInfo, null, hintInfo);
  }

  private static final ThreadDumpReportHintInfo hintInfo = new ThreadDumpReportHintInfo(
      I18n.___2("Busy Loop"),
      I18n.___2("Shows a thread with a very high CPU consumption (near to burning a single CPU core) and which "
          + "repeatedly executes a small fraction of application code at the same time.\n"
          + "A typical reason for this is a thread doing a periodic task without pauses (Thread.sleep calls) or a "
          + "actual live lock in application code (e.g. a loop without exit)."), "report/report_busy_loop.png",
      "report/report_busy_loop_disabled.png");

  @Override
  public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
    return hintInfo;
  }
}
