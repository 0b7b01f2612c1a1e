/*
 * Builds one lock-contention hint for each monitor that threads waited on across a series of
 * thread dumps. generateHints scans every dump and thread and skips waits whose top frame is in a
 * fixed set of method names. For each remaining lock it counts how often each (thread run, stack
 * item) pair was blocked on it, and which thread held it. Those counts become sorted stack-info
 * lists on each hint, together with totals shared by all hints. The hints then go to
 * Characteristics.apply, whose callback computes each hint's importance from its blocked count and
 * reports whether it is positive.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintLockContention;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ThreadDumpHintLockContentionImpl extends ThreadDumpHintImpl implements ThreadDumpHintLockContention {
	/**
	 * Monitor that the blocked threads waited on; it is the key this hint was built for.
	 */
	private final MonitorObject lock;

	private List<ThreadDumpHintLockContention.ThreadStackInfo> blockingThreadInfo;
	private List<ThreadDumpHintLockContention.ThreadStackInfo> blockedThreadInfo;

	/**
	 * Number of blocked occurrences on this lock, summed over all dumps, so one thread blocked in
	 * three dumps adds 3.
	 */
	private int numThreadsBlocked;
	private int numDumpsBlocked;
	/**
	 * The same value for every hint from one generateHints call: all counted blocked items over
	 * all locks and dumps.
	 */
	private int totalNumBlocked;
	private int totalNumRunnable;
	/**
	 * True only when every blocked stack entry stays blocked from its first appearance to the end
	 * of its thread run.
	 */
	private boolean keepsThreadsBlocked;

	protected ThreadDumpHintLockContentionImpl(MonitorObject lock, ThreadDumpsSummary summary) {
		// Starts with importance 0; generateHints fills the counters and lists, and calcImportance
		// sets the final importance.
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0);
		this.lock = lock;

		blockingThreadInfo = new ArrayList<ThreadDumpHintLockContention.ThreadStackInfo>();
		blockedThreadInfo = new ArrayList<ThreadDumpHintLockContention.ThreadStackInfo>();
	}

	public static List<ThreadDumpHintLockContentionImpl> generateHints(ThreadDumpsSummary summary) {
		// key identifying a thread run together with its stack item
		final class ThreadLoc {
			final int threadIndex;
			final ThreadDumpItem item;

			ThreadLoc(int threadIndex, ThreadDumpItem item) {
				this.threadIndex = threadIndex;
				this.item = item;
			}

			@Override
			public int hashCode() {
				// Kept consistent with equals so the key works in HashMap; a null item hashes as
				// 0.
				return 31 * threadIndex + ((item == null) ? 0 : item.hashCode());
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (!(obj instanceof ThreadLoc)) {
					return false;
				}
				ThreadLoc other = (ThreadLoc) obj;
				return (threadIndex == other.threadIndex) && ((item == null) ? (other.item == null) : item.equals(other.item));
			}
		}

		// Per-lock accumulator; each map counts occurrences of one (thread, item) key on the
		// blocked or the blocking side.
		final class LockInfo {
			Map<ThreadLoc, Integer> blockingThreadInfo = new HashMap<ThreadLoc, Integer>();
			Map<ThreadLoc, Integer> blockedThreadInfo = new HashMap<ThreadLoc, Integer>();
			int numThreadsBlocked;

			void handleBlockingThread(int blockingThreadIndex, ThreadDumpItem item) {
				merge(blockingThreadInfo, new ThreadLoc(blockingThreadIndex, item));
			}

			void handleBlockedThread(int blockedThreadIndex, ThreadDumpItem item) {
				++numThreadsBlocked;
				merge(blockedThreadInfo, new ThreadLoc(blockedThreadIndex, item));
			}

			/**
			 * Counts a key: it is stored as 1 the first time, 2 the second time, and so on.
			 */
			private void merge(Map<ThreadLoc, Integer> threadInfos, ThreadLoc threadLoc) {
				Integer number = threadInfos.get(threadLoc);
				if (number == null) {
					number = 1;
				} else {
					number++;
				}
				threadInfos.put(threadLoc, number);
			}

			public List<ThreadDumpHintLockContention.ThreadStackInfo> convertMap2ThreadInfoList(Map<ThreadLoc, Integer> theMap) {
				List<ThreadDumpHintLockContention.ThreadStackInfo> result = new ArrayList<ThreadDumpHintLockContention.ThreadStackInfo>(
						theMap.size());
				for (Map.Entry<ThreadLoc, Integer> entry : theMap.entrySet()) {
					ThreadLoc threadLoc = entry.getKey();
					Integer number = entry.getValue();

					result.add(new ThreadDumpHintLockContention.ThreadStackInfo(threadLoc.threadIndex, threadLoc.item, number));
				}
				// Sorts ascending by occurrence count, so the least frequent stacks come first.
				Collections.sort(result, new Comparator<ThreadDumpHintLockContention.ThreadStackInfo>() {
					@Override
					public int compare(ThreadStackInfo o1, ThreadStackInfo o2) {
						return (o1.getNumber() == o2.getNumber()) ? 0 : ((o1.getNumber() > o2.getNumber()) ? 1 : -1);
					}
				});
				return result;
			}
		};

		// The TreeMap orders the hints by the MonitorObject natural ordering, so monitors must be
		// mutually comparable.
		Map<MonitorObject, LockInfo> lockInfos = new TreeMap<MonitorObject, LockInfo>();

		ThreadDumps threadDumps = summary.getThreadDumps();
		int countLocks = 0;
		int countRunnable = 0;
		int countNumDumpsBlocked = 0;
		for (int dumpIndex = 0; dumpIndex < threadDumps.getNumDumps(); ++dumpIndex) {
			// Snapshot taken so that afterwards the code can tell whether this dump added any
			// counted blocked item.
			int oldCountLocks = countLocks; 
			for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); ++threadIndex) {
				ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
				// Only lock waits with a known holder count; a null item or any other status falls
				// through to the running check.
				if ((item != null) && (item.getStatus() == ThreadStatus.THREAD_STATUS_LOCK_WAIT) && item.hasBlockingThread()) {
					MonitorObject lock = item.getMonitorObject();
					if ((lock != null)
							&& !filterFalsePositives(item, summary)) {
						countLocks++;
						LockInfo lockInfo = lockInfos.get(lock);
						if (lockInfo == null) {
							lockInfo = new LockInfo();
							lockInfos.put(lock, lockInfo);
						}

						lockInfo.handleBlockedThread(threadIndex, item);

						// Converts the holder's in-dump thread index to the run index that
						// getThreadDumpItem and the blocked-side keys use.
						int blockingThreadRunIndex = threadDumps.threadIndex2ThreadRunIndex(dumpIndex,
								item.getBlockingThreadIndex());
						ThreadDumpItem blockingItem = threadDumps.getThreadDumpItem(dumpIndex, blockingThreadRunIndex);
						assert (blockingThreadRunIndex >= 0);
						lockInfo.handleBlockingThread(blockingThreadRunIndex, blockingItem);
					}
				} else if ((item != null) && (item.getStatus() == ThreadStatus.THREAD_STATUS_RUNNING)) {
					countRunnable++;
				}
			}

			// A dump counts once, however many threads were blocked in it.
			if (countLocks > oldCountLocks) {
				countNumDumpsBlocked++;
			}
		}

		List<ThreadDumpHintLockContentionImpl> allHints = new ArrayList<ThreadDumpHintLockContentionImpl>();

		for (Map.Entry<MonitorObject, LockInfo> entry : lockInfos.entrySet()) {
			MonitorObject lock = entry.getKey();
			LockInfo lockInfo = entry.getValue();

			ThreadDumpHintLockContentionImpl hint = new ThreadDumpHintLockContentionImpl(lock, summary);

			hint.blockingThreadInfo = lockInfo.convertMap2ThreadInfoList(lockInfo.blockingThreadInfo);
			hint.blockedThreadInfo = lockInfo.convertMap2ThreadInfoList(lockInfo.blockedThreadInfo);
			hint.numThreadsBlocked = lockInfo.numThreadsBlocked;
			// The totals are global, not per lock, and are copied unchanged into every hint.
			hint.totalNumBlocked = countLocks;
			hint.totalNumRunnable = countRunnable;
			hint.numDumpsBlocked = countNumDumpsBlocked;

			// Starts as true and stays true only if every blocked entry passes the check; the loop
			// stops at the first failure.
			hint.keepsThreadsBlocked = true;
			for (ThreadDumpHintLockContention.ThreadStackInfo info : hint.blockedThreadInfo) {
				hint.keepsThreadsBlocked = hint.threadIsKeptBlocked(info);
				if (!hint.keepsThreadsBlocked) {
					break;
				}
			}

			allHints.add(hint);
		}

		return Characteristics.apply(allHints, new Characteristics.ValueGetter<ThreadDumpHintLockContentionImpl>() {
			@Override
			public double getValue(ThreadDumpHintLockContentionImpl hint) {
				return hint.getNumThreadsBlocked();
			}

			// Computes importance first, so the returned flag reflects the freshly computed value.
			public boolean applyCharacteristics(ThreadDumpHintLockContentionImpl hint, Characteristics chars) {
				hint.calcImportance(chars);
				return hint.getImportance() > 0;
			}
		});
	}

	// true if the thread stays blocked in this stack from its first occurrence until the end of its run
	private boolean threadIsKeptBlocked(ThreadDumpHintLockContention.ThreadStackInfo info) {
		// range holds the first and last dump index of the thread's run, and both ends are
		// included in the loop.
		int[] range = getSummary().getThreadDumps().getThreadRunRange(info.getThreadIndex());
		for (int dumpIndex = range[0]; dumpIndex < (range[1] + 1); ++dumpIndex) {
			ThreadDumpItem item = getSummary().getThreadDumps().getThreadDumpItem(dumpIndex, info.getThreadIndex());
			// Matches by identity; at the first dump holding this exact item, the count must equal
			// the remaining dumps. For example, a run over dumps 2..6 with the item first at dump
			// 4 needs a count of 3.
			if (item == info.getThreadDumpItem()) {
				return info.getNumber() == ((range[1] + 1) - dumpIndex);
			}
		}
		// The item never occurs within the run.
		return false;
	}

	/**
	 * Full method names, with parameter and return types, whose waits are not reported as
	 * contention.
	 */
	private static Set<String> falsePositives() {
		Set<String> theFalsePositives = new HashSet<String>();

		theFalsePositives
				.add("com.sap.engine.services.cross.fca.FCAConnectorImpl.readMessage(com.sap.engine.services.cross.fca.MessageReader)com.sap.engine.interfaces.cross.CrossMessage");
		theFalsePositives.add("sun.nio.ch.ServerSocketChannelImpl.accept()java.nio.channels.SocketChannel");
		theFalsePositives
				.add("com.sap.engine.services.httpserver.server.rcm.PostponedQueue.poll(java.lang.String)com.sap.bc.proj.jstartup.fca.FCAConnection");

		return Collections.unmodifiableSet(theFalsePositives);
	}

	private static Set<String> falsePositives = falsePositives();

	/**
	 * Returns true when the wait should be ignored; only the top frame of the waiting stack is
	 * compared.
	 */
	private static boolean filterFalsePositives(ThreadDumpItem item, ThreadDumpsSummary summary) {
		StackFrames frames = summary.getThreadDumps().getStackFrame(item.getStackTraceIndex());
		MethodObject method = frames.getTopMethod();
		if (falsePositives.contains(method.getFullName())) {
			return true;
		}

		return false;
	}

	/**
	 * Combines two scores and keeps the larger one. When there are more than ten hints and a
	 * nonzero deviation, the score is a z-score clipped at 0; otherwise it is the ratio to the
	 * median. With no blocked threads, importance stays 0.
	 */
	public void calcImportance(Characteristics chars) {
		double factor = 0;
		if (numThreadsBlocked > 0) {
			if ((chars.getNum() > 10) && (chars.getDeviation() > 0)) {
				factor = (numThreadsBlocked - chars.getAvg()) / chars.getDeviation();
				factor = Math.max(factor, 0);
			} else if (chars.getMedian() > 0) {
				factor = (double)numThreadsBlocked / chars.getMedian(); 
			}
			factor = getPercentage(factor, 0.25);
			
			// Share of this lock's blocked items among all blocked and running items. For example,
			// 6 / (10 + 20) gives 0.2. The divisor includes this lock's own count, so it is never
			// zero here.
			double factor2 = (double) numThreadsBlocked / (totalNumBlocked + totalNumRunnable);
			factor2 = getPercentage(factor2, 4.5);
			
			factor = Math.max(factor, factor2);
		}

		importance = factor;
	}

	public MonitorObject getMonitorObject() {
		return lock;
	}

	public List<ThreadDumpHintLockContention.ThreadStackInfo> getBlockingThreadInfo() {
		return blockingThreadInfo;
	}

	public List<ThreadDumpHintLockContention.ThreadStackInfo> getBlockedThreadInfo() {
		return blockedThreadInfo;
	}

	public int getNumThreadsBlocked() {
		return numThreadsBlocked;
	}

	@Override
	public boolean keepsThreadsBlocked() {
		return keepsThreadsBlocked;
	}

	public int getTotalNumBlocked() {
		return totalNumBlocked;
	}

	public int getNumDumpsWithBlocked() {
		return numDumpsBlocked;
	}

	@Override
	public String toString() {
		return String.format(
				"ThreadDumpHintBlockContentionImpl [lock=%s, numThreadsBlocked=%s, totalNumBlocked=%s, keepsThreadsBlocked=%s]", lock,
				numThreadsBlocked, totalNumBlocked, keepsThreadsBlocked);
	}
}
