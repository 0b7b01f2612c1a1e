/*
 * Flags threads whose last dump in their run shows them running, and which stayed running through
 * a stretch of earlier dumps that share a common stack prefix. generateHints walks each thread run
 * backwards from its end, narrowing that prefix while the thread keeps running, then scores each
 * possible start point by CPU share, the steadiness of stack depth, and the stretch's share of
 * total time. If the best score is above ten percent, it becomes one warning hint whose confidence
 * and importance come from that percentage.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBusyLoop;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.LinkedList;
import java.util.List;

public class ThreadDumpHintBusyLoopImpl extends ThreadDumpHintImpl implements ThreadDumpHintBusyLoop {
    private final int threadRunIndex;
    private final int dumpIndex;
    /**
     * Length of the stack prefix that all stacks in the running stretch share with the end stack.
     */
    private int stackPrefix;
    private double cpuRatio;

    protected ThreadDumpHintBusyLoopImpl(int threadRunIndex, int dumpIndex, int stackPrefix, double cpuRatio, int percentage, ThreadDumpsSummary summary) {
        super(ThreadDumpHintUrgency.WARNING, ThreadDumpHintConfidence.getByProbability(percentage), summary, percentage/100.);
        this.threadRunIndex = threadRunIndex;
        this.dumpIndex = dumpIndex;
        this.stackPrefix = stackPrefix;
        // The ratio passed in is not clamped, so any value above 1.0 is stored as 1.0.
        this.cpuRatio = Math.min(cpuRatio, 1.0);
    }

    private static boolean liveLockState(ThreadStatus status) {
        return status == ThreadStatus.THREAD_STATUS_RUNNING;
    }
    
    public static List<ThreadDumpHintBusyLoopImpl> generateHints(ThreadDumpsSummary summary) {
        List<ThreadDumpHintBusyLoopImpl> result = new LinkedList<ThreadDumpHintBusyLoopImpl>();
        
        final ThreadDumps threadDumps = summary.getThreadDumps();
        for (int threadRunIndex=0; threadRunIndex<threadDumps.getNumThreads(); ++threadRunIndex) {
            ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
            int runEndIndex = threadDumps.getThreadRunEndIndex(threadRun);
            
            if (! liveLockState(threadRun[runEndIndex].getStatus()))
                continue;

            int stacktraceId = threadRun[runEndIndex].getStackTraceIndex();
            StackFrames endStack = threadDumps.getStackFrame(stacktraceId);
            int maxCommonFrames = endStack.getNrOfFrames();
            
            int runIndex = runEndIndex;
            // Walks back from the run end while the thread is present and running. Each change of
            // stack trace narrows maxCommonFrames to the prefix shared with the end stack, never
            // going beyond the previous value.
            for (; runIndex >= 0; --runIndex) {
                ThreadDumpItem item = threadRun[runIndex];
                if (item == null)
                    break;
                if (! liveLockState(item.getStatus()))
                    break;
                else if (item.getStackTraceIndex() != stacktraceId) {
                    StackFrames curStack = threadDumps.getStackFrame(item.getStackTraceIndex());
                    maxCommonFrames = threadDumps.getStackPrefix(curStack, endStack, maxCommonFrames);
                    stacktraceId = item.getStackTraceIndex();
                }
            }
            // The loop stops one step before the earliest running dump, or at -1, so this moves
            // runIndex onto the first dump of the stretch. A stretch made of only the end dump
            // produces no hint.
            ++runIndex;
            if (runIndex < runEndIndex) {
                long elapsed = summary.getElapsedTimeDiff(runIndex, runEndIndex);
                long cpuEnd = threadRun[runEndIndex].getCpuTime(false);
                double sumSquaredFrameDist = 0;
                double sumFrameDist = 0;
                double pmax = 0.0;
                int dumpIndexMax = -1;
                // Each i extends the stretch one dump further back, so the running sums cover
                // every dump from curIndex up to the one before runEndIndex.
                for (int i = 1; i <= runEndIndex-runIndex; ++i) {
                    // Distance of this stack trace from the common prefix of the thread run
                    int curIndex = runEndIndex-i;
                    ThreadDumpItem item = threadRun[curIndex]; 
                    StackFrames curStack = threadDumps.getStackFrame(item.getStackTraceIndex());
                    int frameDiff = curStack.getNrOfFrames() - maxCommonFrames;
                    assert(frameDiff >= 0);

                    // Calculate the side spread of the stack traces of this thread run
                    sumFrameDist += frameDiff;
                    sumSquaredFrameDist += frameDiff*frameDiff;
                    // Spread is built from running sums of the frame differences. For example,
                    // differences 2 and 4 at i=2 give (20 - 36/3)/2 = 4, so the spread is 2.
                    double spread = (sumSquaredFrameDist - (sumFrameDist*sumFrameDist)/(i+1))/(i);
                    spread = Math.sqrt(spread);

                    // The CPU time difference is divided by 1000000 before it is compared with
                    // elapsed time, and because both operands are long, the remainder is dropped
                    // before the result becomes a double.
                    double cpuDiff = (cpuEnd - item.getCpuTime(false)) / 1000000;
                    double cpuShare = cpuDiff/summary.getElapsedTimeDiff(curIndex, runEndIndex);
                    cpuShare = Math.min(1.0, cpuShare);
                    
                    // Skips start points with no common frame and no spread, where depthFactor
                    // would be 0/0.
                    if (maxCommonFrames != 0 || spread != 0.0) {
                        // depthFactor is 1 when there is no spread and falls as spread grows
                        // relative to the prefix, e.g. prefix 6 with spread 2 gives 0.75.
                        double depthFactor = maxCommonFrames/(maxCommonFrames+spread);
                        double timeFactor = (double)elapsed/summary.getElapsedTimeDiff();
                        // p multiplies the CPU share from this dump to the end, the depth factor,
                        // and the whole stretch's share of total time. NaN results are skipped,
                        // and the highest p is kept along with its dump.
                        double p = cpuShare * depthFactor * timeFactor;
                        if (!Double.isNaN(p)) {
                            assert(p >= 0 && p <= 1);
                            if (p > pmax) {
                                pmax = p;
                                dumpIndexMax = curIndex;
                            }
                        }
                    }
                }
                
                // For example, pmax 0.37 rounds to 37, which passes the threshold. Only a score
                // above 10 with a recorded start dump creates a hint.
                int percentage = (int)Math.round(pmax*100);
                if (dumpIndexMax >= 0 && percentage > 10) {
                    // The ratio is recomputed for the chosen start dump without the clamp used
                    // during scoring, and the constructor caps it instead.
                    double cpuDiff = (cpuEnd - threadRun[dumpIndexMax].getCpuTime(false)) / 1000000;
                    double ratio = cpuDiff/summary.getElapsedTimeDiff(dumpIndexMax, runEndIndex);
                    ThreadDumpHintBusyLoopImpl hint = new ThreadDumpHintBusyLoopImpl(
                            threadRunIndex, dumpIndexMax, maxCommonFrames, ratio, percentage, summary);
                    result.add(hint);
                }
            }
         }
        
        return result;
    }

    @Override
    public String toString() {
        final ThreadDumps threadDumps = getSummary().getThreadDumps();
        ThreadDumpItem startItem = threadDumps.getThreadDumpItem(dumpIndex, threadRunIndex);
        
        return String.format(
                "Detected Livelock [hintUrgency=%s, confidence=%s %d%%]: "
                + "Thread '%s' at %s",
                getUrgency(), getConfidence().getDescription(), (int)(100*getImportance()),
                toString(startItem), toString(dumpIndex));
    }

    public int getThreadRunIndex() {
        return threadRunIndex;
    }
    public int getThreadDumpIndex() {
        return dumpIndex;
    }
    public int getStackBottomPrefix() {
        return stackPrefix;
    }
    public double getCPURatio() {
        return cpuRatio;
    }
}
