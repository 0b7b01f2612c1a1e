/*
 * Sums, for one monitor, the blocked time reported for it and collects the distinct blocking and
 * blocked thread dump items, keeping only the first item seen for each stack trace index.
 * handleBlockedTime is the only mutator, and the getters return the internal lists themselves.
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
    /**
     * Stack trace indices already recorded for blocking items, used so that blockingItems holds
     * one item per stack trace.
     */
    private Set<Integer> blockingThreadIndices = new HashSet<Integer>();
    private List<ThreadDumpItem> blockingItems;
    private Set<Integer> blockedStackTraceIndices = new HashSet<Integer>();
    private List<ThreadDumpItem> blockedItems = new LinkedList<ThreadDumpItem>();
    private long blockedTime;

    public BlockingLockInfoImpl(MonitorObject lock) {
        blockingItems = new LinkedList<ThreadDumpItem>();
        blockedTime = 0;
        this.lock = lock;
    }

    /**
     * Adds curBlockedTime to the total on every call, even for repeated stacks, but appends an
     * item only when its stack trace index is new. For example, two calls whose blocked items
     * share stack index 7 add both times but list only the first item.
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

    public long getBlockedTime() {
        return blockedTime;
    }
    
    public MonitorObject getLock() {
            return lock;
    }
    
    public List<ThreadDumpItem> getBlockedThreadItems() {
            return blockedItems;
    }
    
    public List<ThreadDumpItem> getBlockingThreads() {
            return blockingItems;
    }
}
