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

/**
 * Hint for a thread that keeps running until the end of its run while its stack keeps a stable
 * common prefix.
 */
public class ThreadDumpHintBusyLoopImpl extends ThreadDumpHintImpl implements
		ThreadDumpHintBusyLoop {
	/** The candidate thread. */
	private final int threadRunIndex;
	/** The dump index where the hint is hottest. */
	private final int dumpIndex;
	/** The stack prefix length from the bottom. */
	private int stackPrefix;
	/** Ratio between CPU and total elapsed time between start and end. */
	private double cpuRatio;

	protected ThreadDumpHintBusyLoopImpl(final int threadRunIndex,
			final int dumpIndex, final int stackPrefix, final double cpuRatio,
			final int percentage, final ThreadDumpsSummary summary) {
		// Confidence comes from the percentage, and importance is the percentage divided by 100.
		super(ThreadDumpHintUrgency.WARNING, ThreadDumpHintConfidence
				.getByProbability(percentage), summary,
				(double) percentage / 100.0);
		this.threadRunIndex = threadRunIndex;
		this.dumpIndex = dumpIndex;
		this.stackPrefix = stackPrefix;
		this.cpuRatio = Math.min(cpuRatio, 1d);
	}

	private static boolean liveLockState(final ThreadStatus status) {
		return status == ThreadStatus.THREAD_STATUS_RUNNING;
	}

	/**
	 * Generates hints in the given summary - between 0 and n.
	 *
	 * @param summary
	 *            the source
	 * @return a list of hints about busy loop detections
	 */
	public static List<ThreadDumpHintBusyLoopImpl> generateHints(
			final ThreadDumpsSummary summary) {
		final List<ThreadDumpHintBusyLoopImpl> result = new LinkedList<>();
		final ThreadDumps threadDumps = summary.getThreadDumps();
		for (int threadRunIndex = 0; threadRunIndex < threadDumps
				.getNumThreads(); threadRunIndex++) {
			final ThreadDumpItem[] threadRun = threadDumps
					.getThreadRun(threadRunIndex);
			final int runEndIndex = threadDumps.getThreadRunEndIndex(threadRun);
			// Only threads whose last item in the run is running are candidates.
			if (!liveLockState(threadRun[runEndIndex].getStatus())) {
				// Skip the thread if it is not running at the end
				continue;
			}
			// Walk backwards while the state is running and update the frames
			int runIndex = runEndIndex;
			int stacktraceId = threadRun[runIndex].getStackTraceIndex();
			final StackFrames endStack = threadDumps
					.getStackFrame(stacktraceId);
			int maxCommonFrames = endStack.getNrOfFrames();
			// Walks backwards until a null or non-running item, narrowing maxCommonFrames to the
			// prefix shared with the end stack. The prefix is recomputed only when the stack index
			// changes.
			while (runIndex >= 0) {
				final ThreadDumpItem item = threadRun[runIndex];
				if (item == null || !liveLockState(item.getStatus())) {
					break;
				}
				if (item.getStackTraceIndex() != stacktraceId) {
					final StackFrames curStack = threadDumps.getStackFrame(item
							.getStackTraceIndex());
					maxCommonFrames = threadDumps.getStackPrefix(curStack,
							endStack, maxCommonFrames);
					stacktraceId = item.getStackTraceIndex();
				}
				runIndex--;
			}
			// Advance the runIndex to the first running element
			runIndex++;
			// At least two running dumps are needed to form an interval.
			if (runIndex >= runEndIndex) {
				// Thread switch to running state just at the end
				continue;
			}

			// Compute time and CPUTime diff
			final long elapsed = summary.getElapsedTimeDiff(runIndex,
					runEndIndex);
			final long cpuEnd = threadRun[runEndIndex].getCpuTime(false);

			// The sample standard deviation
			double sumSquaredFrameDist = 0;
			double sumFrameDist = 0;
			double pmax = 0d;
			int dumpIndexMax = -1;

			// Each pass widens the window by one more dump back from the end. The best dump is the
			// one that gives the highest probability.
			for (int i = 1; i <= runEndIndex - runIndex; ++i) {
				final int curIndex = runEndIndex - i;
				final ThreadDumpItem item = threadRun[curIndex];
				final StackFrames curStack = threadDumps.getStackFrame(item
						.getStackTraceIndex());
				final int extraFrames = curStack.getNrOfFrames()
						- maxCommonFrames;
				assert extraFrames >= 0;

				sumFrameDist += extraFrames;
				sumSquaredFrameDist += extraFrames * extraFrames;
				double spread = (sumSquaredFrameDist - sumFrameDist
						* sumFrameDist / (i + 1))
						/ i;
				spread = Math.sqrt(spread);

				// Long division truncates before the conversion to double: a difference of
				// 1,999,999 becomes 1.
				final double cpuDiff = (cpuEnd - item.getCpuTime(false))
						/ 1000000L;
				double cpuShare = cpuDiff / summary.getElapsedTimeDiff(curIndex, runEndIndex);
				/*
				 * Cap the cpuShare at 1.
				 */
				cpuShare = Math.min(1d, cpuShare);
				// With no common frames and zero spread, frameShare would be 0/0.
				if (maxCommonFrames == 0 && spread == 0d) {
					/*
					 * The difference of constant zero distance is not defined
					 */
					continue;
				}
				// In (0, 1]: with 8 common frames and spread 2 this gives 0.8.
				final double frameShare = maxCommonFrames
						/ (maxCommonFrames + spread);
				final double timeShare = (double) elapsed / summary.getElapsedTimeDiff();
				final double probability = cpuShare * frameShare * timeShare;

				// NaN can still arise, for example when elapsed is 0.
				if (Double.isNaN(probability)) {
					continue;
				}

				assert (probability >= 0d && probability <= 1d);
				if (probability > pmax) {
					// replace
					pmax = probability;
					dumpIndexMax = curIndex;
				}
			}

			// pmax must round above 10%, that is pmax ≥ 0.105.
			final int percentage = (int) Math.round(pmax * 100d);
			if (dumpIndexMax < 0 || percentage <= 10) {
				// pmax is not above 10%
				continue;
			}

			// Get relative cpu usage
			final double cpuDiff = (cpuEnd - threadRun[dumpIndexMax]
					.getCpuTime(false)) / 1000000L;
			// Not capped here; the constructor caps it at 1.
			final double ratio = cpuDiff / summary.getElapsedTimeDiff(dumpIndexMax, runEndIndex);

			final ThreadDumpHintBusyLoopImpl hint = new ThreadDumpHintBusyLoopImpl(
					threadRunIndex, dumpIndexMax, maxCommonFrames, ratio,
					percentage, summary);
			result.add(hint);
		}
		return result;
	}

	@Override
	public String toString() {
		ThreadDumpItem startItem = getSummary().getThreadDumps()
				.getThreadDumpItem(dumpIndex, threadRunIndex);
		return String
				.format("Detected Livelock [hintUrgency=%s, confidence=%s %d%%]: Thread '%s' at %s",
						getUrgency(), getConfidence().getDescription(),
						(int) (100 * getImportance()),
						toString(startItem),
						toString(dumpIndex));
	}

	@Override
	public int getThreadRunIndex() {
		return threadRunIndex;
	}

	@Override
	public int getThreadDumpIndex() {
		return dumpIndex;
	}

	@Override
	public int getStackBottomPrefix() {
		return stackPrefix;
	}

	@Override
	public double getCPURatio() {
		return cpuRatio;
	}
}
