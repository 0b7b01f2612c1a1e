/*
 * Detects stretches where a thread stays in a running or socket I/O state over consecutive dumps
 * without making progress. For each thread it scans the dumps from run start to end and extends an
 * open run while each item is active and shows no progress over the one before it. It passes each
 * finished run to handleInactiveRun. That method turns the run's elapsed time into an importance,
 * from which the base constructor derives confidence, and it drops runs whose ending stack
 * contains a frame from the falsePositives set. Hints store dump and thread indexes, so toString
 * looks the start item up again through the summary.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintInactiveThread;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ThreadDumpHintInactiveThreadImpl extends ThreadDumpHintImpl implements ThreadDumpHintInactiveThread {
  /**
   * Index passed to getThreadRun to reach this thread's items.
   */
  private final int threadRunIndex;
  private final int dumpStartIndex;
  /**
   * Always startIndex plus run length, so it is the last stalled dump.
   */
  private final int dumpEndIndex;
  /**
   * Stack trace index taken from the item at the start dump.
   */
  private final int stackIndex;
  private final SocketObject socketInfo;
  /**
   * True when the start item was in a socket state rather than plain running.
   */
  private final boolean isProcessingNetworkIO;

  protected ThreadDumpHintInactiveThreadImpl(int threadRunIndex, int dumpStartIndex, int dumpEndIndex,
      int stackIndex, SocketObject socketInfo, boolean processingNetworkIO, double importance, ThreadDumpsSummary summary) {
    // The three-argument constructor derives confidence from importance.
    super(ThreadDumpHintUrgency.SUSPICION, summary, importance);
    this.isProcessingNetworkIO = processingNetworkIO;
    this.threadRunIndex = threadRunIndex;
    this.dumpStartIndex = dumpStartIndex;
    this.dumpEndIndex = dumpEndIndex;
    this.stackIndex = stackIndex;
    this.socketInfo = socketInfo;
  }

  public static List<ThreadDumpHintInactiveThreadImpl> generateHints(final ThreadDumpsSummary summary) {
    List<ThreadDumpHintInactiveThreadImpl> result = new LinkedList<ThreadDumpHintInactiveThreadImpl>();
    ThreadDumps threadDumps = summary.getThreadDumps();
    for (int threadRunIndex = 0; threadRunIndex < threadDumps.getNumThreads(); threadRunIndex++) {
      ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
      ThreadDumpItem lastItem = null;
      int runLength = 0;
      // -1 marks that no run is open.
      int startIndex = -1;
      int runEndIndex = threadDumps.getThreadRunEndIndex(threadRun);
      for (int curIndex = threadDumps.getThreadRunStartIndex(threadRun); curIndex <= runEndIndex; curIndex++) {
        ThreadDumpItem item = threadRun[curIndex];
        // Example: dumps 4 and 5 each show no progress over the one before, so the run starts at 3
        // with runLength 2, and a change at dump 6 closes it with endIndex 5.
        if (lastItem != null && !threadDumps.hasProgress(lastItem, item) && activeState(item)) {
          runLength++;
          if (startIndex == -1) {
            // The run starts one dump earlier, at the last dump where the thread was already in
            // the stalled position.
            startIndex = curIndex - 1;
          }
        } else {
          // Either progress or a non-active state closes the open run.
          if (runLength > 0) {
            ThreadDumpHintInactiveThreadImpl hint = handleInactiveRun(startIndex, runLength, threadRunIndex, summary);
            if (hint != null) {
              result.add(hint);
            }
            startIndex = -1;
            runLength = 0;
          }
        }
        lastItem = item;
      }
      // Flushes a run still open when the thread's dumps end.
      if (runLength > 0) {
        assert startIndex + runLength <= runEndIndex;
        ThreadDumpHintInactiveThreadImpl hint = handleInactiveRun(startIndex, runLength, threadRunIndex, summary);
        if (hint != null) {
          result.add(hint);
        }
      }
    }
    return result;
  }

  /**
   * Running and the three socket states count as active. Any other status breaks a run.
   */
  protected static boolean activeState(ThreadDumpItem item) {
    switch (item.getStatus()) {
    case THREAD_STATUS_RUNNING:
    case THREAD_STATUS_SOCKET_READ:
    case THREAD_STATUS_SOCKET_WRITE:
    case THREAD_STATUS_SOCKET_CONNECT:
      return true;
    default:
      return false;
    }
  }

  /**
   * Importance is 1 - exp(-factor * elapsed time), so it grows toward 1 the longer the run lasts.
   * Stack and socket info come from the start item, but the false-positive check looks at the end
   * item's stack.
   */
  private static ThreadDumpHintInactiveThreadImpl handleInactiveRun(int startIndex, int runLength,
      int threadRunIndex, ThreadDumpsSummary summary) {
    ThreadDumps threadDumps = summary.getThreadDumps();
    ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
    int endIndex = startIndex + runLength;
    long inactiveTime = summary.getElapsedTimeDiff(startIndex, endIndex);
    ThreadDumpItem item = threadRun[startIndex];
    // Returns null for filtered runs, and callers skip null.
    if (!filterFalsePositives(threadRun[endIndex], summary)) {
      return new ThreadDumpHintInactiveThreadImpl(threadRunIndex, startIndex, endIndex, item.getStackTraceIndex(),
          item.getSocketInfo(), item.getStatus() != ThreadStatus.THREAD_STATUS_RUNNING,
          getPercentage(inactiveTime, 1.1666666666666666e-05), summary);
    } else {
      return null;
    }
  }

  /**
   * Built once when the class is initialized and unmodifiable afterwards. Each entry is a
   * declaring class's full name, a dot and a method name.
   */
  private final static Set<String> falsePositives = falsePositives();

  private static final Set<String> falsePositives() {
    Set<String> result = new HashSet<String>();
    result.add("com.sap.bc.krn.enqu.EncomiHandle.ReceiveMessage");
    result.add("com.sap.mw.rfc.driver.CpicDriver.nativeCpic_coxread");
    result.add("com.sap.bc.proj.jstartup.fca.impl2.FCAConnection.getInBuf2");
    result.add("sun.nio.ch.PollArrayWrapper.poll0");
    result.add("sun.nio.ch.DevPollArrayWrapper.poll0");
    result.add("sun.nio.ch.EPollArrayWrapper.epollWait");
    result.add("sun.nio.ch.WindowsSelectorImpl$SubSelector.poll0");
    result.add("com.sap.engine.core.cluster.impl6.ms.MSRawConnection.receiveRawMessage");
    result.add("com.sap.engine.core.cluster.impl6.session.Reader.run");
    result.add("com.sap.engine.core.cluster.impl6.lazy.Reader.run");
    result.add("com.sun.jndi.ldap.Connection.run");
    return Collections.unmodifiableSet(result);
  }

  /**
   * Returns true as soon as any frame of the item's stack matches an entry, and false for an empty
   * stack.
   */
  private static boolean filterFalsePositives(ThreadDumpItem item, ThreadDumpsSummary summary) {
    StackFrames frames = summary.getThreadDumps().getStackFrame(item.getStackTraceIndex());
    for (int i = 0; i < frames.getNrOfFrames(); i++) {
      MethodObject method = frames.getMethod(i);
      // Uses the same format as the set entries, so a match needs the exact class and method.
      String methodName = method.getMethodClass().getFullName() + "." + method.getName();
      if (falsePositives.contains(methodName)) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    // The text names the thread as seen at the start dump and gives that dump's timestamp.
    ThreadDumpItem startItem = getSummary().getThreadDumps().getThreadDumpItem(dumpStartIndex, threadRunIndex);
    return String.format("Detected inactive thread [hintUrgency=%s, confidence=%s %d%%]: Thread '%s' at %s",
        getUrgency(), getConfidence().getDescription(), getPercentage(),
        toString(startItem), toString(dumpStartIndex));
  }

  @Override
  public int getThreadRunIndex() {
    return threadRunIndex;
  }

  @Override
  public int getStackTraceIndex() {
    return stackIndex;
  }

  @Override
  public SocketObject getSocketInfo() {
    return socketInfo;
  }

  @Override
  public int getThreadDumpStartIndex() {
    return dumpStartIndex;
  }

  @Override
  public int getThreadDumpEndIndex() {
    return dumpEndIndex;
  }

  @Override
  public boolean isProcessingNetworkIO() {
    return isProcessingNetworkIO;
  }
}
