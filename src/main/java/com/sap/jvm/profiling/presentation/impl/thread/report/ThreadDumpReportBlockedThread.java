package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.BlockingLockInfo;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBlockedThread;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Generates a thread dump report for the {@link ThreadDumpHintBlockedThread} hint.
 * 
 */
public class ThreadDumpReportBlockedThread implements ThreadDumpReport {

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
   *          a generator of renderers for information pieces like values percentages or links
   */
  public ThreadDumpReportBlockedThread(DescriptionViewer viewer, ThreadDumpReportProviderImpl provider,
      ThreadDumpReportNodes nodes) {
    this.viewer = viewer;
    this.nodes = nodes;
    this.provider = provider;
  }

  @Override
  public RendererNode generateHint(ThreadDumpHint hint) {
    // Only valid for ThreadDumpHintBlockedThread; any other hint type throws ClassCastException
    // here.
    ThreadDumpHintBlockedThread blockedThreadHint = (ThreadDumpHintBlockedThread)hint;
    // blocked time
    long blockedTime = blockedThreadHint.getBlockedTime();
    // The raw blockedTime is kept for the percentage against runnableTime, which is in the same
    // unit. Only the displayed duration uses the nanosecond value.
    long blockedTimeNs = ThreadDumpReportNodes.convert2nanos(blockedTime);

    // runnable time
    long runnableTime = blockedThreadHint.getRunnableTime();

    double expBlockedTime = blockedThreadHint.getExpectedBlockedTime();
    long expBlockedTimeNs = ThreadDumpReportNodes.convert2nanos(expBlockedTime);
    int blockedThreadIndex = blockedThreadHint.getBlockedThreadIndex();
    ThreadDumps threadDumps = hint.getSummary().getThreadDumps();
    ThreadDumpItem firstItem = threadDumps.getThreadRunHead(blockedThreadIndex);
    ThreadDumpItem lastItem = threadDumps.getThreadRunTail(blockedThreadIndex);
    // CPU consumed over the thread's run, taken as the tail item minus the head item. The head
    // item's own value is shown below as the CPU time before the period.
    long cpu = lastItem.getCpuTime(false) - firstItem.getCpuTime(false);
    assert (cpu >= 0);

    // short blocked thread info for hint summary
    RendererNode shortBlockInfo = nodes.replace(
        I18n.___2("A thread was blocked for at least {0} which is about {1} of its runnable time in the "
            + "observed period."), nodes.value(ElapsedTime.PROTOTYPE.create(blockedTimeNs)), nodes.percentage(
            blockedTime, runnableTime, 0));
    // detailed blocked thread info for hint detailed
    RendererNode detailedThreadInfo = nodes.replace(I18n.___2("Thread {0} was blocked for at least {1} which is "
        + "about {2} of its runnable time in the observed period.\n"
        + "Within the observed period, the thread consumed {3} CPU time ({4} before the period). \n"
        + "On average, an application thread was blocked for {5}.\n"), provider.threadLink(blockedThreadIndex,
        viewer), nodes.value(ElapsedTime.PROTOTYPE.create(blockedTimeNs)), nodes.percentage(blockedTime, runnableTime,
        1), nodes.value(ElapsedTime.PROTOTYPE.create(cpu)), nodes.value(ElapsedTime.PROTOTYPE.create(firstItem
        .getCpuTime(false))), nodes.value(ElapsedTime.PROTOTYPE.create(expBlockedTimeNs)));

    // choose a title depending on whether one or more locks are involved
    String title = (blockedThreadHint.getThreadBlockedInfo().size() > 1)
        ? I18n.___2("Locks the thread is blocked on:")
        : I18n.___2("Single lock the thread is blocked on:");

    // The title wording depends on the number of locks; the renderers follow in blocked-time
    // order.
    detailedThreadInfo = nodes.lines(detailedThreadInfo, title, nodes.lineBreak(),
        createBlockRenderers(blockedThreadHint));
    return nodes.hint(hint, shortBlockInfo, detailedThreadInfo, null, hintInfo);
  }

  private static final ThreadDumpReportHintInfo hintInfo = new ThreadDumpReportHintInfo(
      I18n.___2("Blocked Thread"),
      I18n.___2("Shows a thread which is blocked by one or more monitor objects a "
          + "noticeably proportion of its runnable time.\n"
          + "A high block rate may result in a minor throughput of the application."),
      "report/report_blocked_thread.png", "report/report_blocked_thread_disabled.png");

  @Override
  public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
    return hintInfo;
  }

  /**
   * Creates the renderer for the blocked thread details (blocking and blocked threads).
   * 
   * @param blockedThreadHint
   *          the underlying hint to generate a report for
   * @return Each blocked lock that has the blocked thread locked on. The nodes are sorted according to the blocked time
   *         (The higher the further up the node is located in the list). Each node is a toggle node with a renderer
   *         containing stacks for blocked thread and a list of blocking threads.
   */
  private RendererNode createBlockRenderers(ThreadDumpHintBlockedThread blockedThreadHint) {
    // the blocking lock infos
    Collection<BlockingLockInfo> blockingLockInfos = blockedThreadHint.getThreadBlockedInfo();
    // the blocked locks (ordered according to the blocked time (more blocked higher up))
    List<BlockingLockInfo> sortedBlockingLockInfos = new ArrayList<BlockingLockInfo>(blockedThreadHint
        .getThreadBlockedInfo().size());
    sortedBlockingLockInfos.addAll(blockingLockInfos);
    // Sorts by descending blocked time, so the longest-blocking lock comes first. Explicit
    // comparisons avoid the overflow a long subtraction could cause. Collections.sort is stable,
    // so ties keep their original order.
    Collections.sort(sortedBlockingLockInfos, new Comparator<BlockingLockInfo>() {
      //sort the blocking lock infos
      @Override
      public int compare(BlockingLockInfo lhs, BlockingLockInfo rhs) {
        long val1 = lhs.getBlockedTime();
        long val2 = rhs.getBlockedTime();
        return (val1 < val2) ? 1 : ((val1 > val2) ? -1 : 0);
      }
    });
    // nodes showing the blocking lock infos (ordered according to the blocked time)
    RendererNode[] blockedThreadNodes = new RendererNode[sortedBlockingLockInfos.size()];

    // fill the node array for all blocking lock infos
    int pos = 0;
    for (BlockingLockInfo blockedThreadInfo : sortedBlockingLockInfos) {
      // Both times are converted the same way, so the percentage is unaffected by the unit.
      // runnableTimeNs is the same on every iteration.
      long threadsBlockedTimeNs = ThreadDumpReportNodes.convert2nanos(blockedThreadInfo.getBlockedTime());
      long runnableTimeNs = ThreadDumpReportNodes.convert2nanos(blockedThreadHint.getRunnableTime());
      // the currently blocked lock object
      MonitorObject lock = blockedThreadInfo.getLock();

      RendererNode timeInfo = nodes.replace("Blocking the thread for at least {0} which is {1} of thread's "
          + "running time.\n", nodes.value(ElapsedTime.PROTOTYPE.create(threadsBlockedTimeNs)), nodes.percentage(
          threadsBlockedTimeNs, runnableTimeNs, 1));

      List<RendererNode> threadStacksList = new ArrayList<RendererNode>();

      // one thread stack node for each thread which was blocked by the lock
      for (ThreadDumpItem blockedItem : blockedThreadInfo.getBlockedThreadItems()) {
        // The flag is true only for the first blocked stack of this lock.
        RendererNode stackInfo = nodes.threadLinkAndStack(blockedItem, threadStacksList.isEmpty(), provider);
        threadStacksList.add(stackInfo);
      }

      RendererNode[] threadStacks = threadStacksList.toArray(new RendererNode[0]);

      // choose a title depending on whether one or more stacks are involved
      String pattern = (threadStacks.length > 1) ? I18n.___2("Stacks of the blocked thread:") : I18n
          .___2("Unique stack of the blocked thread:");

      RendererNode stackThreadInfo = nodes.lines(new RendererNode[] { nodes.line(nodes.blockedIcon(), pattern),
          nodes.moreLess(threadStacks, 3) });

      // the blocking threads depending on this lock (sorted after the name)
      List<ThreadDumpItem> sortedBlockingThreads = new ArrayList<ThreadDumpItem>();
      for (ThreadDumpItem blockingThreadItem : blockedThreadInfo.getBlockingThreads()) {
        sortedBlockingThreads.add(blockingThreadItem);
      }
      Collections.sort(sortedBlockingThreads, new Comparator<ThreadDumpItem>() {

        @Override
        public int compare(ThreadDumpItem lhs, ThreadDumpItem rhs) {
          // Blocking threads are ordered by name using String.compareTo, which is case-sensitive.
          String lhsName = lhs.getName().toString();
          String rhsName = rhs.getName().toString();
          return lhsName.compareTo(rhsName);
        }
      });

      RendererNode[] blockingThreadNodes = new RendererNode[sortedBlockingThreads.size()];

      // thread link and thread stack info for each blocking thread
      for (int i = 0; i < sortedBlockingThreads.size(); i++) {
        // As with the blocked stacks, the flag is true only for the first blocking thread after
        // sorting.
        RendererNode threadLink = nodes.threadLinkAndStack(sortedBlockingThreads.get(i), i == 0, provider);
        blockingThreadNodes[i] = threadLink;
      }

      // choose a title depending on whether one or more blocking threads are involved
      pattern = (sortedBlockingThreads.size() > 1) ? I18n.___2("Blocking threads:") : I18n
          .___2("Single blocking thread:");
      RendererNode blockingThreadInfo = nodes.lines(new RendererNode[] {
          nodes.line(nodes.blockingIcon(), pattern), nodes.moreLess(blockingThreadNodes, 3) });

      RendererNode detailLockInfo = nodes.lines(new RendererNode[] { timeInfo, stackThreadInfo, blockingThreadInfo });
      detailLockInfo = viewer.newMarginNode(detailLockInfo, nodes.stackMargin());

      // a link to the blocked lock object
      RendererNode threadInfo = nodes.replace(I18n.___2("Lock object {0}"), nodes.lock(lock));

      // The flag is true only when exactly one lock is listed. pos follows the sorted order, so
      // index 0 is the longest-blocking lock.
      blockedThreadNodes[pos] = nodes.toggleNode(threadInfo, detailLockInfo,
          (pos == 0) && (sortedBlockingLockInfos.size() == 1));
      pos++;
    } // for blocking lock info
    // collect all nodes for the blocked locks in a single nodes (more and less)
    return nodes.moreLess(blockedThreadNodes, 5);
  }
}
