/*
 * Accumulates, for one monitor, the total time threads were blocked on it and the thread dump
 * items on both sides of the block. Each handleBlockedTime call adds its time unconditionally but
 * records an item only the first time its stack trace index is seen in the matching set. The lists
 * therefore hold the first item per distinct stack trace, in arrival order. The getters return the
 * internal lists and not copies.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.BlockingLockInfo;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class BlockingLockInfoImpl implements BlockingLockInfo {
	
	private MonitorObject lock;
	private Set<Integer> blockingThreadIndices = new HashSet<Integer>();
	private List<ThreadDumpItem> blockingItems = new LinkedList<ThreadDumpItem>();
	private Set<Integer> blockedStackTraceIndices = new HashSet<Integer>();
	private List<ThreadDumpItem> blockedItems = new LinkedList<ThreadDumpItem>();
	private long blockedTime = 0;

	public BlockingLockInfoImpl(MonitorObject lock) {
		this.lock = lock;
	}

	/**
	 * Deduplication is by stack trace index and not by thread, so two threads sharing a stack
	 * trace index contribute only the first item seen.
	 */
	public void handleBlockedTime(ThreadDumpItem blockingItem, ThreadDumpItem blockedItem, long curBlockedTime) {
		blockedTime += curBlockedTime;
		int blockingStackIndex = blockingItem.getStackTraceIndex();
		if (!blockingThreadIndices.contains(blockingStackIndex)) {
			blockingThreadIndices.add(blockingStackIndex);
			blockingItems.add(blockingItem);
		}
		int stackTraceIndex = blockedItem.getStackTraceIndex();
		if (!blockedStackTraceIndices.contains(stackTraceIndex)) {
			blockedStackTraceIndices.add(stackTraceIndex);
			blockedItems.add(blockedItem);
		}
	}
	
	@Override
	public long getBlockedTime() {
		return blockedTime;
	}

	@Override
	public MonitorObject getLock() {
		return lock;
	}
	
	@Override
	public List<ThreadDumpItem> getBlockedThreadItems() {
		return blockedItems;
	}

	@Override
	public List<ThreadDumpItem> getBlockingThreads() {
		return blockingItems;
	}
}
