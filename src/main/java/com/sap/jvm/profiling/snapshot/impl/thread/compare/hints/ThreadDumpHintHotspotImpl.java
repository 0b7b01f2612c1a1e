/*
 * Finds hotspot methods across a series of thread dumps. For each thread it walks the dumps in
 * order and counts a hit for the method on top of the stack whenever the thread is running and has
 * made progress since its previous dump. The hits for each top method are grouped by stack trace
 * index, merged into shared stack prefixes and sorted by hit count, giving one hint per method.
 * Characteristics.apply then passes each hint's hit count as its value and calls back into
 * calcImportance. Importance is set only by that callback, so getImportance reads 0 before then.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintHotspot;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadDumpHintHotspotImpl extends ThreadDumpHintImpl implements
    ThreadDumpHintHotspot {
  /**
   * Number of counted samples whose top frame was hotspotMethod.
   */
  private final int hits;
  /**
   * Counted samples over all top methods, so it equals the sum of every hint's hits from the same
   * run.
   */
  private final int totalHits;
  /**
   * Stack prefixes for this method, sorted so the largest hit count comes first.
   */
  private List<StackPrefixInfo> stackPrefixInfo;
  private final MethodObject hotspotMethod;

  protected ThreadDumpHintHotspotImpl(int hits, int totalHits, MethodObject hotspot,
      List<StackPrefixInfo> stackPrefixInfo, ThreadDumpsSummary summary) {
    // Urgency is fixed at NOTE and confidence at S, and importance starts at 0 until
    // calcImportance runs.
    super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0d);
    this.hits = hits;
    this.totalHits = totalHits;
    this.hotspotMethod = hotspot;
    this.stackPrefixInfo = stackPrefixInfo;
  }

  /**
   * Three cases: hits far enough above average (or at least a quarter of all hits) with a nonzero
   * deviation, a single method or hits not above average, or neither. Example: avg 5, deviation 4,
   * hits 15, sum 40 gives dist 10 > 4, so importance = getPercentage(10 / 4 * 15 / 40, 2) = 1 -
   * e^-1.875 ≈ 0.85.
   */
  protected void calcImportance(Characteristics chars) {
    double dist = this.hits - chars.getAvg();
    if ((dist > chars.getDeviation() || this.hits >= 0.25d * this.totalHits)
        && chars.getDeviation() > 0.0d) {
      importance = getPercentage(dist / chars.getDeviation() * this.hits / chars.getSum(), 2.0d);
    } else if ((totalHits > 0) && (chars.getNum() == 1 || dist <= Double.MIN_VALUE)) {
      this.importance = (double) this.hits / (double) totalHits;
    } else {
      this.importance = 0.0d;
    }
  }

  public static List<ThreadDumpHintHotspotImpl> generateHints(final ThreadDumpsSummary summary) {
    // Local class that captures summary. It groups one method's counted samples by stack trace
    // index and counts them.
    class MethodInfo {
      int total = 0;
      Map<Integer, List<ThreadDumpItem>> stackInfo = new HashMap<Integer, List<ThreadDumpItem>>();

      public void add(ThreadDumpItem item) {
        // Samples with the same stack trace index share one list, so each distinct stack becomes
        // one prefix candidate later.
        List<ThreadDumpItem> itemList = stackInfo.get(item.getStackTraceIndex());
        if (itemList == null) {
          itemList = new ArrayList<ThreadDumpItem>();
          stackInfo.put(item.getStackTraceIndex(), itemList);
        }
        itemList.add(item);
        total++;
      }

      public int getTotal() {
        return total;
      }

      /**
       * Builds one StackPrefixInfo per distinct stack, using the full frame count as the prefix
       * length. It folds each one into earlier similar ones through addOrMergeSimilar, then sorts
       * the result. HashMap iteration order decides which prefix becomes the merge target.
       */
      public List<StackPrefixInfo> calcStackInfo() {
        ArrayList<StackPrefixInfo> sortedStackPrefixes = new ArrayList<StackPrefixInfo>();
        for(List<ThreadDumpItem> sameStackItems : stackInfo.values()) {
          // Each list holds at least one item, because add creates a list only when it adds to it.
          StackFrames stackFrames = summary.getThreadDumps().getStackFrame(sameStackItems.get(0).getStackTraceIndex());
          StackPrefixInfo currentPrefix = new StackPrefixInfo(sameStackItems, stackFrames.getNrOfFrames(), stackFrames);
          addOrMergeSimilar(sortedStackPrefixes, currentPrefix);
        }

        Collections.sort(sortedStackPrefixes, new Comparator<StackPrefixInfo>() {
          @Override
          public int compare(StackPrefixInfo o1, StackPrefixInfo o2) {
            int o1Size = o1.getNumHits();
            int o2Size = o2.getNumHits();
            // A higher hit count sorts first. Collections.sort is stable, so ties keep their merge
            // order.
            return o1Size == o2Size ? 0 : o1Size < o2Size ? 1 : -1;
          }
        });

        return sortedStackPrefixes;
      }
    }
    Map<MethodObject, MethodInfo> hits = new HashMap<MethodObject, MethodInfo>();
    int totalHits = 0;
    ThreadDumps threadDumps = summary.getThreadDumps();
    for (int i = 0; i < threadDumps.getNumThreads(); i++) {
      ThreadDumpItem[] threadRun = threadDumps.getThreadRun(i);
      // Only dumps between the run's start and end index are examined.
      int runStartIndex = threadDumps.getThreadRunStartIndex(threadRun);
      int runEndIndex = threadDumps.getThreadRunEndIndex(threadRun);

      ThreadDumpItem prevItem = null;
      for (int j = runStartIndex; j <= runEndIndex; j++) {
        ThreadDumpItem curItem = threadRun[j];
        // The first dump of a run never counts, because progress needs a previous item.
        if (curItem.getStatus() == ThreadStatus.THREAD_STATUS_RUNNING && prevItem != null
            && threadDumps.hasProgress(prevItem, curItem)) {
          StackFrames stack = threadDumps.getStackFrame(curItem.getStackTraceIndex());
          if (stack != null && stack.getNrOfFrames() > 0) {
            totalHits++;
            // The top method is the key, so the same method reached through different stacks is
            // counted as one hotspot.
            MethodObject topMethod = stack.getTopMethod();
            MethodInfo methodInfo = hits.get(topMethod);
            if (methodInfo == null) {
              methodInfo = new MethodInfo();
              hits.put(topMethod, methodInfo);
            }
            methodInfo.add(curItem);
          } else {
            assert false;
          }
        }

        prevItem = curItem;
      }
    }

    // One hint per distinct top method. Every hint has at least one hit, so totalHits is positive
    // here.
    List<ThreadDumpHintHotspotImpl> allHints = new ArrayList<ThreadDumpHintHotspotImpl>();
    for (Map.Entry<MethodObject, MethodInfo> entry : hits.entrySet()) {
      MethodInfo methodInfo = entry.getValue();
      List<StackPrefixInfo> stackInfos = methodInfo.calcStackInfo();
      allHints.add(new ThreadDumpHintHotspotImpl(methodInfo.getTotal(), totalHits, entry.getKey(), stackInfos, summary));
    }

    return Characteristics.apply(allHints, new Characteristics.ValueGetter<ThreadDumpHintHotspotImpl>() {
      @Override
      public double getValue(ThreadDumpHintHotspotImpl hint) {
        return (double)hint.getNumberHits();
      }

      @Override
      public boolean applyCharacteristics(ThreadDumpHintHotspotImpl hint, Characteristics chars) {
        hint.calcImportance(chars);
        // Hints with fewer than three hits are rejected whatever their importance.
        return hint.getNumberHits() > 2 && hint.getImportance() > 0.0d;
      }
    });
  }

  /**
   * Tries to fold curPrefixInfo into the first existing prefix that shares frame 0 and a long
   * enough matching run of frames. Frames are compared from the last index inward, up to the
   * shorter prefix. Each matched JDK frame earns 1 credit and each other frame earns 2. Example:
   * four matching non-JDK frames then two JDK frames give 8 + 2 = 10, so the prefixes merge with
   * length 6. If no existing prefix qualifies, the candidate is appended.
   */
  private static void addOrMergeSimilar(List<StackPrefixInfo> stackPrefixes, StackPrefixInfo curPrefixInfo) {
    for (StackPrefixInfo existingPrefixInfo : stackPrefixes) {
      StackFrames existingStackFrames = existingPrefixInfo.getStackFrames();
      StackFrames curStackFrames = curPrefixInfo.getStackFrames();

      if (!curStackFrames.getMethod(0).equals(existingStackFrames.getMethod(0))) {
        continue;
      }

      boolean foundNonJDKMethod = false;
      int credit = 0;
      int currentPrefix = 0;
      int maxPrefixIndex = Math.min(existingPrefixInfo.getStackPrefix(), curPrefixInfo.getStackPrefix());
      while (currentPrefix < maxPrefixIndex) {
        MethodObject curMethod = curStackFrames.getMethod(curStackFrames.getNrOfFrames() - 1 - currentPrefix);
        MethodObject existingMethod = existingStackFrames.getMethod(existingStackFrames.getNrOfFrames() - 1 - currentPrefix);
        if (!curMethod.equals(existingMethod)) {
          // A mismatch ends the walk unless the getClass() names of both method objects start with
          // this prefix, in which case the pair still counts as matched.
          String generatedAccessorFrame = "sun.reflect.GeneratedMethodAccessor";
          if (!curMethod.getClass().getName().startsWith(generatedAccessorFrame)
            || !existingMethod.getClass().getName().startsWith(generatedAccessorFrame)) {
            break;
          }
        }
        // currentPrefix becomes the length of the shared prefix used if a merge happens.
        currentPrefix++;
        // non-JDK frames count double towards merging
        if (isJDKMethod(curMethod)) {
          credit++;
        } else {
          foundNonJDKMethod = true;
          credit += 2;
        }
      }
      // Both conditions are required: only JDK frames never merge, however long the match.
      if (credit >= 10 && foundNonJDKMethod) {
        StackPrefixInfo resultingPrefix = new StackPrefixInfo(curPrefixInfo.getItems(), currentPrefix, curStackFrames);
        existingPrefixInfo.merge(resultingPrefix);
        return;
      }
    }
    stackPrefixes.add(curPrefixInfo);
  }

  /**
   * The check looks at the declaring class's full name, so sun.reflect classes also count as JDK.
   */
  private static boolean isJDKMethod(MethodObject method) {
    String methodPackage = method.getMethodClass().getFullName();
    return methodPackage.startsWith("java.") || methodPackage.startsWith("javax.") || methodPackage.startsWith("sun.");
  }

  public String toString() {
    // Rounded share of all hits, for example 15 of 40 is 37.5, which prints as 38%.
    int percentage = (int)Math.round((double)hits / (double)totalHits * 100d);
    return String.format("Hotspot: %s %d%%", hotspotMethod.getFullName(), percentage);
  }

  public int getNumberHits() {
    return hits;
  }

  public int getTotalNumberHits() {
    return totalHits;
  }

  public MethodObject getHotspotMethod() {
    return hotspotMethod;
  }

  @Override
  public List<StackPrefixInfo> getStackPrefixInfo() {
    // Returns the held list itself, already sorted by calcStackInfo.
    return stackPrefixInfo;
  }
}
