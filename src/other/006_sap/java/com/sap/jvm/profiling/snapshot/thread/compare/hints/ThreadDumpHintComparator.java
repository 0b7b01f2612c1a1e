package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import java.util.Comparator;

/**
 * Generic hint comparator, which includes more than one comparator. Compares hints by the given
 * specific and the fallback comparator, if set.
 */
public abstract class ThreadDumpHintComparator implements Comparator<ThreadDumpHint> {
  private final ThreadDumpHintComparator fallbackComparator;

  public ThreadDumpHintComparator(ThreadDumpHintComparator fallbackComparator) {
    this.fallbackComparator = fallbackComparator;
  }

  /**
   * When compareImpl reports a tie, the fallback decides, and it may chain further fallbacks. With
   * a null fallback a tie stays 0.
   */
  public int compare(ThreadDumpHint o1, ThreadDumpHint o2) {
    int result = compareImpl(o1, o2);

    if (result == 0 && fallbackComparator != null) {
      result = fallbackComparator.compare(o1, o2);
    }

    return result;
  }

  protected abstract int compareImpl(ThreadDumpHint o1, ThreadDumpHint o2);
}
