/*
 * Looks for threads whose latest items stay in a running or socket state over several dumps, and
 * reports each such thread as an error hint with a percentage score. For every thread run,
 * generateHints walks back from the run's last item to where that state began, and narrows a count
 * of common stack frames along the way. It then scores each earlier item of that stretch as the
 * CPU share of elapsed time times a stack-stability ratio, and keeps the best score and its dump.
 * Runs scoring above 10% become hints whose confidence follows the percentage.
 */
package com.sap.jvm.profiling.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHint;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.compare.ThreadDumps;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsSummary;

import java.util.LinkedList;
import java.util.List;

public class ThreadDumpHintLiveLock extends ThreadDumpHint
{

    /**
     * Index of the thread run, as passed to ThreadDumps.getThreadRun.
     */
    private final int threadRunIndex;
    /**
     * Dump whose item gave the highest score, which need not be where the live state began.
     */
    private final int dumpIndex;
    /**
     * Rounded score from 0 to 100, also used to choose the confidence level.
     */
    private final int percentage;

    protected ThreadDumpHintLiveLock(int threadRunIndex, int dumpIndex, int percentage, ThreadDumpsSummary summary)
    {
        super(ThreadDumpHintUrgency.ERROR, ThreadDumpHintConfidence.getByProbability(percentage), summary);
        this.threadRunIndex = threadRunIndex;
        this.dumpIndex = dumpIndex;
        this.percentage = percentage;

    }

    /**
     * Examines the given states to be a live lock state, is the thread active or
     * not, doesn't say anything about that
     */
    private static boolean liveLockState(ThreadStatus status)
    {
        // Any other state, such as blocked or waiting, ends a stretch in generateHints.
        return status == ThreadStatus.THREAD_STATUS_RUNNING
            || status == ThreadStatus.THREAD_STATUS_SOCKET_READ
            || status == ThreadStatus.THREAD_STATUS_SOCKET_WRITE
            || status == ThreadStatus.THREAD_STATUS_SOCKET_ACCEPT;
    }

    public static List<ThreadDumpHintLiveLock> generateHints(ThreadDumpsSummary summary)
    {
        List<ThreadDumpHintLiveLock> result = new LinkedList<ThreadDumpHintLiveLock>();
        ThreadDumps threadDumps = summary.getThreadDumps();

        for (int threadRunIndex = 0; threadRunIndex < threadDumps.getNumThreads(); threadRunIndex++)
        {
            ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
            // Positions in threadRun are used as dump indices below, both for elapsed time and for
            // the reported dump.
            int runEndIndex = threadDumps.getThreadRunEndIndex(threadRun);
            int runIndex = runEndIndex;
            if (liveLockState(threadRun[runEndIndex].getStatus()))
            {
                // Search first indext, where live locked started
                // therefore the last index, where not all items are in a still in
                // livelock state
                int stacktraceId = threadRun[runEndIndex].getStackTraceIndex();
                // Starts at the full depth of the last stack and is only ever replaced by
                // getStackPrefix results.
                int maxCommonFrames = threadDumps.getStackFrame(stacktraceId).getNrOfFrames();
                for (; runIndex >= 0; runIndex--)
                {
                    ThreadDumpItem item = threadRun[runIndex];
                    // A null item or a non-live state ends the stretch.
                    if (item == null || !liveLockState(item.getStatus()))
                        break;
                    if (item.getStackTraceIndex() != stacktraceId)
                    {
                        StackFrames curStack = threadDumps.getStackFrame(item.getStackTraceIndex());
                        StackFrames compareStack = threadDumps.getStackFrame(stacktraceId);
                        // getStackPrefix gets the current count as its limit and compares the new
                        // stack with the previously seen one; stacktraceId then moves on, so the
                        // next change is compared against this stack.
                        maxCommonFrames = threadDumps.getStackPrefix(curStack, compareStack, maxCommonFrames);
                        stacktraceId = item.getStackTraceIndex();
                    }
                }
                // The loop stopped one position before the stretch, or at -1, so this is the first
                // index still in the live state.
                runIndex++;

                // only examine further if live lock found
                if (runIndex < runEndIndex)
                {
                    {
                        long elapsed = summary.getElapsedTimeDiff(runIndex, runEndIndex);
                        long cpuEnd = threadRun[runEndIndex].getCpuTime(false);
                        double sumSquaredFrameDist = 0;
                        double sumFrameDist = 0;
                        double pmax = 0;
                        int dumpIndexMax = -1;
                        // Goes backwards from the item just before the end; i counts the items
                        // scored so far.
                        for (int i = 1; i <= runEndIndex - runIndex; i++)
                        {
                            int curIndex = runEndIndex - i;
                            elapsed = summary.getElapsedTimeDiff(curIndex, runEndIndex);
                            ThreadDumpItem item = threadRun[curIndex];
                            StackFrames curStack = threadDumps.getStackFrame(item.getStackTraceIndex());

                            // get variance
                            int stackVar = curStack.getNrOfFrames() - maxCommonFrames;
                            assert stackVar >= 0;
                            // stackVar is the number of frames beyond the common prefix; the
                            // running sums give the spread of these counts, and var holds its
                            // square root.
                            sumFrameDist += stackVar;
                            sumSquaredFrameDist += stackVar * stackVar;
                            double var = (sumSquaredFrameDist - (sumFrameDist * sumFrameDist) / (double) (i + 1)) / (double) i;
                            var = Math.sqrt(var);

                            // get cpu busy time
                            double cpuDiff = (cpuEnd - item.getCpuTime(false)) / 1000 / 1000;

                            // cpuDiff is computed in integer arithmetic before the double
                            // conversion, so the remainders of both divisions by 1000 are lost.
                            // With zero elapsed time, a positive cpuDiff gives infinity, which the
                            // cap turns into 1.0, while a zero cpuDiff gives NaN.
                            double cpuRatio = cpuDiff / (double) elapsed;
                            // fix cpu ratio to be in range [0.0, 1.0]
                            cpuRatio = Math.min(1.0, cpuRatio);

                            // get frame distance ratio
                            if (!(maxCommonFrames == 0 && var == 0))
                            {
                                // Equals 1 when every stack is exactly the common depth and
                                // shrinks as depths spread; for example, 10 common frames with var
                                // 10 give 0.5. The guard above prevents 0/0.
                                double frameRatio = maxCommonFrames / (maxCommonFrames + var);

                                // Example: cpuRatio 0.8 and frameRatio 0.5 give p = 0.4, which
                                // becomes 40%.
                                double p = cpuRatio * frameRatio;

                                // Skips the NaN that comes from zero CPU over zero elapsed time.
                                if (Double.isNaN(p))
                                    continue;

                                assert p >= 0.0 && p <= 1.0;

                                if (p > pmax)
                                {
                                    pmax = p;

                                    dumpIndexMax = curIndex;
                                }
                            }
                        }

                        // dumpIndexMax stays -1 when no item scored above 0, so no hint is made in
                        // that case.
                        int percentage = (int) Math.round(pmax * 100.0);
                        if (dumpIndexMax >= 0 && percentage > 10)
                        {
                            ThreadDumpHintLiveLock hint = new ThreadDumpHintLiveLock(threadRunIndex, dumpIndexMax, percentage, summary);
                            result.add(hint);

                        }
                    }
                }

            }

        }

        return result;
    }

    public int getThreadRunIndex()
    {
        return threadRunIndex;
    }

    public int getDumpIndex()
    {
        return dumpIndex;
    }

    public String toString()
    {
        // Shows this thread's item in the best-scoring dump.
        ThreadDumpItem startItem = getSummary().getThreadDumps().getThreadDumpItem(dumpIndex, threadRunIndex);
        return String.format("Detected Livelock [hintUrgency=%s, confidence=%s %d%%]: Thread '%s' at %s", getUrgency(), getConfidence().getDescription(), percentage,
            toString(startItem), toString(dumpIndex));
    }

}
