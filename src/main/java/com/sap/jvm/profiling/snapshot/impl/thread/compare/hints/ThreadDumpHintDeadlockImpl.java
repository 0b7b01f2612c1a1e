/*
 * Builds one error-level hint per deadlock cycle, listing the cycle's members and the other
 * threads blocked behind it. For each dump, generateHints sorts the items so that cycle members
 * come before the threads blocked on a cycle, then finds or creates a hint for each cycle and
 * attaches the blocked threads to it. A cycle already reported from an earlier dump is matched by
 * thread run, so the same deadlock seen in several dumps yields one hint, tied to the dump where
 * it first appeared.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintDeadlock;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ThreadDumpHintDeadlockImpl extends ThreadDumpHintImpl implements ThreadDumpHintDeadlock {

	final List<ThreadDumpItem> deadlockCycle;
	final int dumpIndex;

	/**
	 * Blocked run heads grouped by the dump in which each was first recorded, with dump indices
	 * kept in ascending order by the TreeMap.
	 */
	final Map<Integer, List<ThreadDumpItem>> blockedThreads;
	/**
	 * Run heads already recorded, so a thread blocked in several dumps is listed once, under its
	 * first dump.
	 */
	final Set<ThreadDumpItem> blockedThreadHeads;

	protected ThreadDumpHintDeadlockImpl(ThreadDumpItem deadlockCycleHead, int dumpIndex, ThreadDumpsSummary summary) {
		super(ThreadDumpHintUrgency.ERROR, ThreadDumpHintConfidence.S, summary, 1.0);
		this.dumpIndex = dumpIndex;
		blockedThreads = new TreeMap<Integer, List<ThreadDumpItem>>();
		blockedThreadHeads = new HashSet<ThreadDumpItem>();
		ThreadDumps threadDumps = summary.getThreadDumps();

		deadlockCycle = new LinkedList<ThreadDumpItem>();
		ThreadDumpItem curItem = deadlockCycleHead;
		int cycleIndex = deadlockCycleHead.getDeadlockCycleIndex();
		assert(cycleIndex > 0);
		// Follows blocking-thread links within one dump until it returns to the head, so the list
		// ends with the head itself. For example, A blocked by B and B blocked by A gives [B, A].
		do {
			int blockingIndex = curItem.getBlockingThreadIndex();
			int threadRunIndex = threadDumps.threadIndex2ThreadRunIndex(dumpIndex, blockingIndex);
			curItem = threadDumps.getThreadDumpItem(dumpIndex, threadRunIndex);
			assert(curItem.getDeadlockCycleIndex() == cycleIndex);
			deadlockCycle.add(curItem);
		} while (curItem != deadlockCycleHead);
	}

	/**
	 * Maps the item to its thread run and stores that run's head item rather than the item from
	 * this dump.
	 */
	private void addBlockedThread(ThreadDumpItem item, int itemsDumpIndex) {
		ThreadDumps threadDumps = getSummary().getThreadDumps();
		int threadRunIndex = threadDumps.threadIndex2ThreadRunIndex(itemsDumpIndex, item.getThreadIndex());
		ThreadDumpItem headItem = threadDumps.getThreadRunHead(threadRunIndex);

		if (!blockedThreadHeads.contains(headItem)) {
			blockedThreadHeads.add(headItem);

			List<ThreadDumpItem> items = blockedThreads.get(itemsDumpIndex); 
			if (items == null) {
				items = new ArrayList<ThreadDumpItem>();
			}
			items.add(headItem);
			// The put is needed when the list was just created, and for an existing list it only
			// replaces the entry with itself.
			blockedThreads.put(itemsDumpIndex, items);
		}
	}

	/**
	 * True when the item belongs to the same thread run as any cycle member, which lets a cycle
	 * found in a later dump map to its existing hint.
	 */
	private boolean isDeadlocked(ThreadDumpItem testItem) {
		for (ThreadDumpItem deadlockItem : deadlockCycle) {
			if (getSummary().getThreadDumps().isSameThreadRun(deadlockItem, testItem)) {
				return true;
			}
		}

		return false;
	}

	public static List<ThreadDumpHintDeadlockImpl> generateHints(ThreadDumpsSummary summary) {
		List<ThreadDumpHintDeadlockImpl> result = new LinkedList<ThreadDumpHintDeadlockImpl>();
		ThreadDumps dumps = summary.getThreadDumps();

		for (int dumpIndex = 0; dumpIndex < dumps.getNumDumps(); ++dumpIndex) {
			ThreadDump dump = dumps.getThreadDumps()[dumpIndex];
			// Sorts a copy, so the order of the dump's own item array is left unchanged.
			ThreadDumpItem[] items = dump.getThreadDumpItems().clone();
			// Sort dump items for deadlock cycle index - higher cycle index first, 0 cycle index last
			Arrays.sort(items, new Comparator<ThreadDumpItem>() {
				public int compare(ThreadDumpItem o1, ThreadDumpItem o2) {
					int d1 = o1.getDeadlockCycleIndex();
					int d2 = o2.getDeadlockCycleIndex();
					// Orders items by descending cycle index, so items with a positive index come
					// before those with zero and each cycle's hint is in cycleHints before the
					// threads blocked on it are handled.
					return (d1 == d2) ? 0 : (d1 < d2) ? 1 : -1;
				}
			});

			// Rebuilt for each dump, mapping this dump's cycle indices to their hints.
			Map<Integer, ThreadDumpHintDeadlockImpl> cycleHints = new HashMap<Integer, ThreadDumpHintDeadlockImpl>();
			for (ThreadDumpItem item : items) {
				int cycleIndex = item.getDeadlockCycleIndex();
				int blockingCycleIndex = item.getBlockedDeadlockCycleIndex();
				assert(cycleIndex <= 0 || blockingCycleIndex <= 0);

				if (cycleIndex > 0) {
					// Only the first member of a cycle in this dump triggers the search, and later
					// members with the same index reuse that entry.
					if (cycleHints.get(cycleIndex) == null) {
						ThreadDumpHintDeadlockImpl cycleHint = null;

						// Find existing hint
						for (ThreadDumpHintDeadlockImpl hint : result) {
							if (hint.isDeadlocked(item)) {
								cycleHint = hint;
								break;
							}
						}

						// Or create a new one
						if (cycleHint == null) {
							cycleHint = new ThreadDumpHintDeadlockImpl(item, dumpIndex, summary);
							result.add(cycleHint);
						}

						cycleHints.put(cycleIndex, cycleHint);
					}
				} else if (blockingCycleIndex > 0) {
					ThreadDumpHintDeadlockImpl cycleHint = cycleHints.get(blockingCycleIndex);
					assert(cycleHint != null);
					// Relies on the sort having placed the cycle's members earlier, so the lookup
					// above finds a hint.
					cycleHint.addBlockedThread(item, dumpIndex);
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(String.format("Detected deadlock cycle [hintUrgency=%s, confidence=%s]:\n", getUrgency(), getConfidence().getDescription()));
		for (ThreadDumpItem item : deadlockCycle) {
			result.append('\t');
			result.append(toString(item));
			result.append('\n');
		}
		return result.toString();
	}

	public List<ThreadDumpItem> getDeadlockCycle() {
		return deadlockCycle;
	}

	public int getDumpIndex() {
		return dumpIndex;
	}

	public Map<Integer, List<ThreadDumpItem>> getBlockedThreads() {
		return blockedThreads;
	}

	public Set<ThreadDumpItem> getBlockedThreadHeads() {
		return blockedThreadHeads;
	}

}
