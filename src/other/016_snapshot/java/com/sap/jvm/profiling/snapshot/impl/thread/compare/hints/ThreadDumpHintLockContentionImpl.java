/*
 * Builds one lock contention note per monitor from a set of thread dumps. generateHints scans
 * every dump for threads waiting on a monitor with a known blocking thread, and skips waits whose
 * top frame is in a fixed method set. For each monitor it counts how often each thread location
 * blocks or is blocked. It also keeps global counts of blocked items, running items and dumps that
 * have a block. Each hint gets sorted lists of those counts and a flag from threadIsKeptBlocked,
 * and Characteristics then drives calcImportance over the per-monitor blocked counts.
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

	private final MonitorObject lock;
	/**
	 * Both lists are sorted ascending by count and are filled by generateHints after construction.
	 */
	private List<ThreadStackInfo> blockingThreadInfo;
	private List<ThreadStackInfo> blockedThreadInfo;
	private int numThreadsBlocked;
	private int numDumpsBlocked;
	/**
	 * totalNumBlocked, totalNumRunnable and numDumpsBlocked are counts over all monitors, with the
	 * same value on every hint from one call.
	 */
	private int totalNumBlocked;
	private int totalNumRunnable;
	private boolean keepsThreadsBlocked;

	protected ThreadDumpHintLockContentionImpl(MonitorObject lock, ThreadDumpsSummary summary) {
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0);
		this.lock = lock;
		blockingThreadInfo = new ArrayList<ThreadStackInfo>();
		blockedThreadInfo = new ArrayList<ThreadStackInfo>();
	}

	public static List<ThreadDumpHintLockContentionImpl> generateHints(ThreadDumpsSummary summary) {
		// Per-monitor accumulator that counts how often each thread location blocks or is blocked
		// on that monitor.
		final class LockInfo {
			Map<ThreadLoc, Integer> blockingThreadInfo;
			Map<ThreadLoc, Integer> blockedThreadInfo;
			int numThreadsBlocked;

			public LockInfo() {
				super();
				blockingThreadInfo = new HashMap<ThreadLoc, Integer>();
				blockedThreadInfo = new HashMap<ThreadLoc, Integer>();
			}

			void handleBlockingThread(int blockingThreadIndex, ThreadDumpItem item) {
				merge(blockingThreadInfo, new ThreadLoc(blockingThreadIndex, item));
			}

			void handleBlockedThread(int blockedThreadIndex, ThreadDumpItem item) {
				// Counts every blocked item, repeats included, so it equals the sum of the counts
				// in blockedThreadInfo.
				numThreadsBlocked++;
				merge(blockedThreadInfo, new ThreadLoc(blockedThreadIndex, item));
			}

			private void merge(Map<ThreadLoc, Integer> threadInfos, ThreadLoc threadLoc) {
				// HashMap keeps the first ThreadLoc stored for a key, so the item in each key
				// comes from the earliest dump where that location was seen.
				Integer number = threadInfos.get(threadLoc);
				if (number == null) {
					number = 1;
				} else {
					number = number + 1;
				}
				threadInfos.put(threadLoc, number);
			}

			/**
			 * Converts the counted thread locations into a list of ThreadStackInfo,
			 * sorted ascending by their number of occurrences.
			 * 
			 * @param theMap
			 * @return
			 */
			public List<ThreadStackInfo> convertMap2ThreadInfoList(Map<ThreadLoc, Integer> theMap) {
				List<ThreadStackInfo> result = new ArrayList<ThreadStackInfo>(theMap.size());
				for (Map.Entry<ThreadLoc, Integer> entry : theMap.entrySet()) {
					ThreadLoc threadLoc = entry.getKey();
					Integer number = entry.getValue();
					result.add(new ThreadStackInfo(threadLoc.threadIndex, threadLoc.item,
							number));
				}

				// Collections.sort is stable, so entries with equal counts keep the map's
				// iteration order, which HashMap does not define.
				Collections.sort(result, new Comparator<ThreadStackInfo>() {
					@Override
					public int compare(ThreadStackInfo o1, ThreadStackInfo o2) {
						return (o1.getNumber() == o2.getNumber() ? 0 : (o1.getNumber() > o2.getNumber() ? 1 : -1));
					}
				});

				return result;
			}
		}

		Map<MonitorObject, LockInfo> lockInfos;
		// A TreeMap orders monitors by MonitorObject's natural ordering, so the hints come out in
		// that order; it needs MonitorObject to be comparable.
		lockInfos = new TreeMap<MonitorObject, LockInfo>();

		/*
		 *  first coarse filter
		 */
		ThreadDumps threadDumps = summary.getThreadDumps();
		int countLocks = 0;
		int countRunnable = 0;
		int countNumDumpsBlocked = 0;

		for (int dumpIndex = 0; dumpIndex < threadDumps.getNumDumps(); dumpIndex++) {
			// Snapshot taken so the end of this dump can tell whether the dump added any counted
			// block.
			int oldCountLocks = countLocks;

			for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
				ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
				// Only items waiting for a lock and naming a blocking thread count as blocked.
				if (item != null && item.getStatus() == ThreadStatus.THREAD_STATUS_LOCK_WAIT
						&& item.hasBlockingThread()) {
					// blocked thread
					MonitorObject lock = item.getMonitorObject();
					if (lock != null) {
						// Filtered waits count neither as blocked nor as running.
						if (!filterFalsePositives(item, summary)) {
							countLocks++;
							// List of all blocked threads ...
							LockInfo lockInfo = lockInfos.get(lock);
							if (lockInfo == null) {
								lockInfo = new LockInfo();
								lockInfos.put(lock, lockInfo);
							}
							lockInfo.handleBlockedThread(threadIndex, item);
							
							// blocking thread
							int blockingThreadRunIndex = threadDumps.threadIndex2ThreadRunIndex(
									dumpIndex, item.getBlockingThreadIndex());
							ThreadDumpItem blockingItem = threadDumps.getThreadDumpItem(dumpIndex,
									blockingThreadRunIndex);
							assert blockingThreadRunIndex >= 0;
							
							lockInfo.handleBlockingThread(blockingThreadRunIndex, blockingItem);
						}
					}
				} else if (item != null && item.getStatus() == ThreadStatus.THREAD_STATUS_RUNNING) {
					countRunnable++;
				}
			}
			// A dump counts once, however many blocked threads it holds. Example: 3 blocks in dump
			// 0 and none in dump 1 give 1.
			if (countLocks > oldCountLocks) {
				countNumDumpsBlocked++;
			}
		}
		// create and prepare hints
		List<ThreadDumpHintLockContentionImpl> allHints = new ArrayList<ThreadDumpHintLockContentionImpl>();
		for (Map.Entry<MonitorObject, LockInfo> entry : lockInfos.entrySet()) {
			MonitorObject lock = entry.getKey();
			LockInfo lockInfo = entry.getValue();
			ThreadDumpHintLockContentionImpl hint = new ThreadDumpHintLockContentionImpl(lock,
					summary);
			hint.blockingThreadInfo = lockInfo
					.convertMap2ThreadInfoList(lockInfo.blockingThreadInfo);
			hint.blockedThreadInfo = lockInfo.convertMap2ThreadInfoList(lockInfo.blockedThreadInfo);
			hint.numThreadsBlocked = lockInfo.numThreadsBlocked;
			hint.totalNumBlocked = countLocks;
			hint.totalNumRunnable = countRunnable;
			hint.numDumpsBlocked = countNumDumpsBlocked;
			// approx here ...
			hint.keepsThreadsBlocked = true;
			for (ThreadStackInfo info : hint.blockedThreadInfo) {
				hint.keepsThreadsBlocked = hint.threadIsKeptBlocked(info);
				if (!hint.keepsThreadsBlocked) {
					break;
				}
			}
			allHints.add(hint);
		}
		// apply overall characteristics
		return Characteristics.apply(allHints, new Characteristics.ValueGetter<ThreadDumpHintLockContentionImpl>() {
			@Override
			public double getValue(ThreadDumpHintLockContentionImpl hint) {
				return hint.getNumThreadsBlocked();
			}

			@Override
			public boolean applyCharacteristics(ThreadDumpHintLockContentionImpl hint,
					Characteristics chars) {
				hint.calcImportance(chars);
				// if chars could NOT be applied, no effect (so caller could
				// decide what to do)
				return hint.getImportance() > 0;
			}
		});
	}

	/**
	 * heuristic
	 * @param info
	 * @return
	 */
	private boolean threadIsKeptBlocked(ThreadStackInfo info) {
		// Finds the first dump in the thread's run range whose item is the same object as the
		// info's item, then requires its count to equal the number of dumps from there to the run
		// end. Example: range 2 to 6 with the item found at dump 4 needs a count of 3.
		int range[] = getSummary().getThreadDumps().getThreadRunRange(info.getThreadIndex());
		// iterate over dumps
		for (int dumpIndex = range[0]; dumpIndex < range[1]+1; dumpIndex++) {
			ThreadDumpItem item = getSummary().getThreadDumps().getThreadDumpItem(dumpIndex, info.getThreadIndex());
			// Compares object identity, not equality.
			if (item == info.getThreadDumpItem()) {
				return info.getNumber() == range[1] - dumpIndex + 1;
			}
		}
		return false;
	}

	/**
	 * Each entry must match the top method's full name string exactly.
	 */
	private static Set<String> falsePositives() {
		Set<String> theFalsePositives = new HashSet<String>();
		theFalsePositives.add("com.sap.engine.services.cross.fca.FCAConnectorImpl.readMessage(com.sap.engine.services.cross.fca.MessageReader)com.sap.engine.interfaces.cross.CrossMessage");
		theFalsePositives.add("sun.nio.ch.ServerSocketChannelImpl.accept()java.nio.channels.SocketChannel");
		theFalsePositives.add("com.sap.engine.services.httpserver.server.rcm.PostponedQueue.poll(java.lang.String)com.sap.bc.proj.jstartup.fca.FCAConnection");
		return Collections.unmodifiableSet(theFalsePositives);
	}

	/**
	 * Initialized in textual order with the other static fields; used only by
	 * filterFalsePositives.
	 */
	private static Set<String> falsePositives = falsePositives();

	/**
	 * Only the top frame of the stack is checked.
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
	 * With more than 10 values and a positive deviation, the factor is how many deviations
	 * numThreadsBlocked lies above the average, clamped at 0. Otherwise it is the ratio to the
	 * median. A hint with no blocked threads keeps importance 0.
	 */
	public void calcImportance(Characteristics chars) {
		double factor = 0;
		if (numThreadsBlocked > 0) {
			if (chars.getNum() > 10 && chars.getDeviation() > 0) {
				factor = (numThreadsBlocked - chars.getAvg()) / chars.getDeviation();
				factor = Math.max(factor, 0);
			} else if (chars.getMedian() > 0) {
				factor = numThreadsBlocked / chars.getMedian();
			}
			factor = getPercentage(factor, 25d / 100d);
			// Share of this monitor's blocked items among all blocked and running items counted: 4
			// blocked with totals of 10 blocked and 30 running give 0.1 before scaling.
			double factor2 = numThreadsBlocked / (double)(totalNumBlocked+totalNumRunnable);
			factor2 = getPercentage(factor2, 45d / 10d);
			// Importance is the larger of the two scaled factors.
			factor = Math.max(factor, factor2);
		}
		this.importance = factor;
	}


	@Override
	public MonitorObject getMonitorObject() {
		return lock;
	}

	@Override
	public List<ThreadStackInfo> getBlockingThreadInfo() {
		return blockingThreadInfo;
	}

	@Override
	public List<ThreadStackInfo> getBlockedThreadInfo() {
		return blockedThreadInfo;
	}

	@Override
	public int getNumThreadsBlocked() {
		return numThreadsBlocked;
	}

	@Override
	public boolean keepsThreadsBlocked() {
		return keepsThreadsBlocked;
	}

	@Override
	public int getTotalNumBlocked() {
		return totalNumBlocked;
	}

	@Override
	public int getNumDumpsWithBlocked() {
		return numDumpsBlocked;
	}

	@Override
	public String toString() {
		return String
				.format("ThreadDumpHintBlockContentionImpl [lock=%s, numThreadsBlocked=%s, totalNumBlocked=%s, keepsThreadsBlocked=%s]",
						lock, numThreadsBlocked, totalNumBlocked, keepsThreadsBlocked);
	}

}
