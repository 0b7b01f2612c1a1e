/*
 * Detects threads that stay blocked on the same monitor across consecutive thread dumps and turns
 * them into hints ranked by blocked time. generateHints walks each thread run pair by pair and
 * creates one hint per run on its first qualifying pair. Each qualifying pair's elapsed time and
 * blocking item go to handleBlockedThread, which groups them per monitor in a
 * BlockingLockInfoImpl. Only after every run is scanned does Characteristics.apply compute the
 * average and sum over all hints and call calcImportance on each, so each hint's blocked time must
 * be final before ranking.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.BlockingLockInfo;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintBlockedThread;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThreadDumpHintBlockedThreadImpl extends ThreadDumpHintImpl
		implements ThreadDumpHintBlockedThread {

	private int blockedThreadIndex;
	private long blockedTime = 0;
	/**
	 * Stays zero until calcImportance copies in the average blocked time over all hints;
	 * totalBlockedTime below is filled the same way with the sum.
	 */
	private double expectedBlockedTime = 0.0; /* average */
	private long runnableTime;
	private long totalBlockedTime;
	private Map<MonitorObject, BlockingLockInfo> blockingLockInfos;

	protected ThreadDumpHintBlockedThreadImpl(int blockedThreadIndex, long runnableTime, ThreadDumpsSummary summary) {
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0.0);
		this.runnableTime = runnableTime;
		this.blockedThreadIndex = blockedThreadIndex;
		blockingLockInfos = new HashMap<MonitorObject, BlockingLockInfo>();
	}

	/**
	 * Time is added both to this hint and to the monitor's entry, which is created on first use;
	 * the cast holds because only this method fills the map.
	 */
	public void handleBlockedThread(MonitorObject lock, ThreadDumpItem blockingThreadItem, ThreadDumpItem blockedThreadItem, long curBlockedTime) {
		blockedTime += curBlockedTime;
		BlockingLockInfoImpl blockingLockInfo = (BlockingLockInfoImpl) blockingLockInfos
				.get(lock);
		if (blockingLockInfo == null) {
			blockingLockInfo = new BlockingLockInfoImpl(lock);
			blockingLockInfos.put(lock, blockingLockInfo);
		}
		blockingLockInfo.handleBlockedTime(blockingThreadItem,blockedThreadItem,curBlockedTime);
	}

	public static List<ThreadDumpHintBlockedThreadImpl> generateHints(
			final ThreadDumpsSummary summary) {
		List<ThreadDumpHintBlockedThreadImpl> allHints = new ArrayList<>();

		ThreadDumps threadDumps = summary.getThreadDumps();
		final int numThreadDumps = threadDumps.getNumDumps();

		for (int threadRunIndex = 0; threadRunIndex < threadDumps.getNumThreads(); threadRunIndex++) {
			ThreadDumpItem[] threadRun = threadDumps
					.getThreadRun(threadRunIndex);
			assert threadRun.length == numThreadDumps;
			ThreadDumpHintBlockedThreadImpl hint = null;

			// Starts at 1 so each dump is compared with its predecessor; a pair with a missing
			// item on either side is skipped.
			for (int dumpIndex = 1; dumpIndex < threadRun.length; dumpIndex++) {
				ThreadDumpItem lastItem = threadRun[dumpIndex - 1];
				ThreadDumpItem item = threadRun[dumpIndex];
				if (item == null || lastItem == null) {
					continue;
				}
				// A pair counts only if the current item waits on a lock and both items name a
				// blocking thread on the same monitor. There must also be no progress between
				// them, and the top frame must not be a listed false positive.
				if (item.getStatus() != ThreadStatus.THREAD_STATUS_LOCK_WAIT
						|| !item.hasBlockingThread()
						|| !lastItem.hasBlockingThread()
						|| !item.getMonitorObject().equals(
								lastItem.getMonitorObject())
						|| threadDumps.hasProgress(lastItem, item) || filterFalsePositives(item, summary)) {
					if (hint != null) {
						hint.handleReleasedThread();
					}
					continue;
				}

				// The hint is created lazily, so runs never blocked across a pair produce no hint;
				// runnableTime is the elapsed time over the run's dump range.
				if (hint == null) {
					/* create hint */
					int[] threadRange = summary.getThreadDumps()
							.getThreadRunRange(threadRunIndex);
					long threadTime = summary.getElapsedTimeDiff(
							threadRange[0], threadRange[1]);
					hint = new ThreadDumpHintBlockedThreadImpl(threadRunIndex,
							threadTime, summary);
					allHints.add(hint);
				}

				// The blocking thread index is per dump, so it is mapped to a run index for this
				// dump before the item lookup.
				int blockingThreadRunIndex = threadDumps
						.threadIndex2ThreadRunIndex(dumpIndex,
								item.getBlockingThreadIndex());
				ThreadDumpItem blockingThreadItem = threadDumps
						.getThreadDumpItem(dumpIndex, blockingThreadRunIndex);
				// The whole interval between the two dumps is credited as blocked time.
				long blockedTime = summary.getElapsedTimeDiff(dumpIndex - 1,
						dumpIndex);
				hint.handleBlockedThread(item.getMonitorObject(),
						blockingThreadItem, item, blockedTime);

			}
		}

		// For two hints blocked 100 and 300, every hint sees an average of 200 and a sum of 400.
		return Characteristics.apply(allHints, new Characteristics.ValueGetter<ThreadDumpHintBlockedThreadImpl>() {

			@Override
			public double getValue(ThreadDumpHintBlockedThreadImpl hint) {
				return hint.getBlockedTime();
			}

			@Override
			public boolean applyCharacteristics(ThreadDumpHintBlockedThreadImpl hint, Characteristics chars) {
				hint.calcImportance(chars);
				return hint.getImportance() > 0.0;
			}
		});
	}
	
	/**
	 * Full method names, signature followed by return type, compared against the top frame of a
	 * blocked item's stack.
	 */
	private static final Set<String> falsePositives = Collections.unmodifiableSet(falsePositives());

	private static Set<String> falsePositives() {
		Set<String> result = new HashSet<String>();
		result.add("com.sap.engine.services.cross.fca.FCAConnectorImpl.readMessage(com.sap.engine.services.cross.fca.MessageReader)com.sap.engine.interfaces.cross.CrossMessage");
		result.add("sun.nio.ch.ServerSocketChannelImpl.accept()java.nio.channels.SocketChannel");
		result.add("com.sap.engine.services.httpserver.server.rcm.PostponedQueue.poll(java.lang.String)com.sap.bc.proj.jstartup.fca.FCAConnection");
		return result;
	}
	
	private static boolean filterFalsePositives(ThreadDumpItem item, ThreadDumpsSummary summary) {
		StackFrames frames = summary.getThreadDumps().getStackFrame(item.getStackTraceIndex());
		MethodObject topMethod = frames.getTopMethod();
		if (falsePositives.contains(topMethod.getFullName())) {
			return true;
		}
		return false;
	}

	private void handleReleasedThread() {
	}

	@Override
	public String toString() {
		ThreadDumpItem item = getSummary().getThreadDumps()
				.getThreadRunHead(blockedThreadIndex);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Detected blocked thread %s. BlockedTime: %d\n",
				item.getName().toString(), blockedTime));
		return sb.toString();
	}

	/**
	 * Example: with total time 1000, thread time 1000, blocked 300 and average 200, the value is
	 * 0.3 * 1.0 * 1.5 = 0.45, then passed to getPercentage with 3.5.
	 */
	public void calcImportance(Characteristics chars) {
		this.expectedBlockedTime = chars.getAvg();
		this.totalBlockedTime = (long) chars.getSum();

		int[] threadRange = getSummary().getThreadDumps()
				.getThreadRunRange(blockedThreadIndex);
		long totalTime = getSummary().getElapsedTimeDiff();
		long threadTime = getSummary().getElapsedTimeDiff(threadRange[0],
				threadRange[1]);
		assert (0 < blockedTime && blockedTime <= totalTime && threadTime <= totalTime);

		/* percentage of total runtime */
		double percentage = ((double) blockedTime / totalTime)
				* ((double) threadTime / totalTime);
		// Skipping the ratio on a zero average avoids a division by zero; above-average hints get
		// scaled up and below-average ones scaled down.
		if (expectedBlockedTime > 0.0) {
			/* percentage of expected runtime */
			percentage *= blockedTime / expectedBlockedTime;
		}
		this.importance = getPercentage(percentage, 3.5);
	}
	
	@Override
	public Collection<BlockingLockInfo> getThreadBlockedInfo() {
		return blockingLockInfos.values();
	}

	@Override
	public long getBlockedTime() {
		return blockedTime;
	}
	
	@Override
	public double getExpectedBlockedTime() {
		return expectedBlockedTime;
	}

	@Override
	public int getBlockedThreadIndex() {
		return blockedThreadIndex;
	}
	
	@Override
	public long getRunnableTime() {
		return runnableTime;
	}
	
	@Override
	public long getTotalBlockedTime() {
		return totalBlockedTime;
	}
}
