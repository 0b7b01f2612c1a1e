/*
 * Holds one thread-dump snapshot: a timestamp plus an array of per-thread items, read from or
 * written to a resource stream as timestamp, thread count, items, then extension rounds. Both
 * constructors end with prepare(), which indexes items by their thread index and derives blocking
 * information, so lookups and deadlock queries assume a prepared instance. prepare() groups, per
 * blocking thread, the monitors other threads wait on, hands each set to that blocker, and tags
 * waiters whose blocked-by chain ends in a deadlock cycle.
 */
package com.sap.jvm.profiling.impl.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ThreadDumpImpl implements ThreadDump {

    private long timeStamp;
    private final ThreadDumpItem[] threadDumpItems;
    /**
     * Keyed by each item's own thread index, not its array position; a later item with the same
     * index replaces an earlier one.
     */
    private Map<Integer, ThreadDumpItem> threadDumpIndexMap = new TreeMap<Integer, ThreadDumpItem>();

    public ThreadDumpImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {

        /* interface TypeThreadDump {
		    uint64 timeStamp;
		    uint32 numberOfThreads;
		    TypeThreadDumpItem threadDumpItems[#numberOfThreads];
		} */
        timeStamp = reader.readInt64();
        int numThreads = reader.readInt32();
        threadDumpItems = new ThreadDumpItem[numThreads];
        for (int i = 0; i < numThreads; i++) {
            threadDumpItems[i] = ThreadDumpItemImpl.read(reader, mapInfo);
        }
        // Data left after the items is read as extension rounds: round n holds one record per
        // thread in item order, and rounds are numbered from 1 until the reader runs out.
        int extensionNumber = 1;
        while (reader.hasNext()) {
            for (int i = 0; i < numThreads; i++) {
                ((ThreadDumpItemImpl) threadDumpItems[i]).readExtension(reader, extensionNumber);
            }
            extensionNumber++;
        }
        this.prepare();
    }

    public ThreadDumpImpl(long timeStamp, ThreadDumpItem[] threadDumpItems) {
        this.timeStamp = timeStamp;
        this.threadDumpItems = threadDumpItems;
        this.prepare();
    }

    private void prepare() {
        // Maps a blocking thread's index to the distinct monitors that threads blocked by it are
        // waiting on; entries with a null monitor or negative blocking index are skipped.
        Map<Integer, Set<MonitorObject>> contentedMonitorObjects = new TreeMap<Integer, Set<MonitorObject>>();
        for (ThreadDumpItem item : this.threadDumpItems) {
            this.threadDumpIndexMap.put(item.getThreadIndex(), item);
            int blockingThreadIndex = item.getBlockingThreadIndex();
            MonitorObject blockingMonitor = item.getMonitorObject();
            if (blockingMonitor != null && blockingThreadIndex >= 0) {
                Set<MonitorObject> threadMonitors = contentedMonitorObjects.get(blockingThreadIndex);
                if (threadMonitors == null) {
                    threadMonitors = new HashSet<MonitorObject>();
                    contentedMonitorObjects.put(blockingThreadIndex, threadMonitors);
                }
                threadMonitors.add(blockingMonitor);
            }
        }
        // Needs threadDumpIndexMap complete, since the chain walk may jump to any item, so this
        // cannot share the first loop.
        for (ThreadDumpItem item : this.threadDumpItems) {
            Set<MonitorObject> threadMonitors = contentedMonitorObjects.get(item.getThreadIndex());
            if (threadMonitors != null) {
                item.calcBlockedMonitorObjects(threadMonitors);
            }
            // Follows the blocked-by chain of a thread that is blocked but not in a cycle: A
            // blocked by B, B by C, C in cycle 2 gives A index 2. The walk stops at an unknown
            // index, an unblocked thread, a cycle member or a repeat, so an unmarked loop tags
            // nothing.
            if (item.hasBlockingThread() && item.getDeadlockCycleIndex() == 0) {
                Set<ThreadDumpItem> visited = new HashSet<ThreadDumpItem>();
                ThreadDumpItem curThreadDump = item;
                while (curThreadDump != null && curThreadDump.hasBlockingThread() && curThreadDump.getDeadlockCycleIndex() == 0
                        && !visited.contains(curThreadDump)) {
                    visited.add(curThreadDump);
                    curThreadDump = this.threadDumpIndexMap.get(curThreadDump.getBlockingThreadIndex());
                }
                if (curThreadDump != null && curThreadDump.getDeadlockCycleIndex() > 0) {
                    item.setBlockedDeadlockCycleIndex(curThreadDump.getDeadlockCycleIndex());
                }
            }
        }
    }
    
    @Override
    public ThreadDumpItem getThreadDumpItemWithThreadIndex(int threadIndex) {
        return this.threadDumpIndexMap.get(threadIndex);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(timeStamp);

        writer.writeInt32(threadDumpItems.length);
        for (ThreadDumpItem threadInfo : threadDumpItems) {
            threadInfo.write(writer);
        }

        // Exactly one extension round, numbered 1, follows the items.
        int extensionNumber = 1;
        while (extensionNumber <= 1) {
            for (ThreadDumpItem threadInfo : threadDumpItems) {
                threadInfo.writeExtension(writer, extensionNumber);
            }
            extensionNumber++;
        }
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int getNumThreads() {
        return this.threadDumpItems.length;
    }

    @Override
    public ThreadDumpItem[] getThreadDumpItems() {
        return threadDumpItems;
    }

    @Override
    public void print(ProfilingPrintStream stream, boolean includeThreadContent) {
        stream.formatln("Timestamp          : %*r", this.getTimeStamp());
        stream.println("Threads: (" + this.getThreadDumpItems().length + ")");
        if (includeThreadContent) {
            for (ThreadDumpItem threadDumpInfo : this.getThreadDumpItems()) {
                threadDumpInfo.print(stream);
            }
        }
    }

    /**
     * Returns items with a positive cycle index in array order, or an empty array when none has
     * one.
     */
    @Override
    public ThreadDumpItem[] getDeadlocks() {
        ArrayList<ThreadDumpItem> deadlockedItems = new ArrayList<ThreadDumpItem>();
        for (ThreadDumpItem item : this.threadDumpItems) {
            if (item.getDeadlockCycleIndex() > 0) {
                deadlockedItems.add(item);
            }
        }
        return deadlockedItems.toArray(new ThreadDumpItem[0]);
    }

}
