/*
 * Holds one snapshot of threads taken at a timestamp and links its items into a blocking graph.
 * Items come from a stream (timestamp, count, then each item record) or from a caller's array.
 * Both constructors end in prepare, which indexes items by thread index, tells each blocking
 * thread which monitors others wait on, and marks threads whose chain of blockers ends in a
 * deadlock cycle. Only the array path works out which thread holds each waited-on monitor; the
 * stream path uses the blocking indices as read. write emits the layout the reading constructor
 * expects.
 */
package com.sap.jvm.profiling.impl.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implementation of the thread dump interface.
 * 
 */
public final class ThreadDumpImpl implements ThreadDump {
    /** Timestamp of the thread dump */
    private final long              timeStamp;
    /** Thread information */
    private final ThreadDumpItem[]  threadDumpItems;
    /** Thread dump info map */
    private Map<Integer, ThreadDumpItem> threadDumpIndexMap = new TreeMap<Integer, ThreadDumpItem>();

    /**
     * Deserialize the thread dump.
     * 
     * @param r the reader to deserialize from
     * @throws IOException
     */
    public ThreadDumpImpl(final ResourceReader r) throws IOException {
        // Reads the header in stream order: a 64-bit timestamp, then a 32-bit item count, after
        // which the item records follow back to back.
        this.timeStamp = r.readInt64();

        final int numThreads = r.readInt32();
        // A negative count is rejected as corrupt input; zero is allowed and gives an empty dump.
        if (numThreads < 0) {
            throw new IOException("Invalid number of threads: " + numThreads);
        }
        final List<ThreadDumpItem> items = new ArrayList<ThreadDumpItem>();
        for (int i = 0; i < numThreads; i++) {
            // Each item consumes its own record from r in turn, so a stream that ends early fails
            // here with the reader's IOException.
            items.add(ThreadDumpItemImpl.read(r));
        }
        this.threadDumpItems = items.toArray(new ThreadDumpItem[items.size()]);

        // Blocking thread indices and deadlock cycle numbers already come from the stream, so only
        // the linking steps after the resolve block run here.
        prepare(false);
    }

    /**
     * Constructor.
     * @param timeStamp timestamp of the thread dump
     * @param threadDumpItems thread dump items
     */
    public ThreadDumpImpl(long timeStamp, ThreadDumpItem[] threadDumpItems) {
        this.timeStamp = timeStamp;
        // The caller's array is kept as is, and prepare(true) writes blocking indices and
        // blocked-monitor data into its items.
        this.threadDumpItems = threadDumpItems;
        prepare(true);
    }

    /**
     * Prepare the thread info for later use.
     * 
     * @param resolveBlocker resolve blocker together with the blocking monitor object
     * 
     */
    private void prepare(boolean resolveBlocker) {
        if (resolveBlocker) {
            // Maps each monitor held in any stack frame to the array position of the item holding
            // it; if two items list the same monitor, the later item wins.
            Map<MonitorObject, Integer> monitorMap = new HashMap<MonitorObject, Integer>();

            for (int i = 0; i < threadDumpItems.length; i++) {
                final List<MonitorObject> monitors = threadDumpItems[i].getAllMonitorObjects();

                for (final MonitorObject m : monitors) {
                    monitorMap.put(m, i);
                }
            }

            for (int i = 0; i < threadDumpItems.length; i++) {
                final MonitorObject blocker = threadDumpItems[i].getMonitorObject();

                if (blocker != null) {
                    final Integer j = monitorMap.get(blocker);

                    if (j != null) {
                        // Stores the holder's thread index, not its array position. Example: item
                        // 0 has thread index 4 and holds M, and item 2 waits on M, so item 2 gets
                        // blocking index 4. A waited-on monitor that no item holds leaves the
                        // index at its old value.
                        threadDumpItems[i].setBlockingThreadIndex(threadDumpItems[j.intValue()].getThreadIndex());
                    }
                }
            }
        }

        // Per blocking thread index, the set of monitors that other threads wait on.
        final Map<Integer, Set<MonitorObject>> contentedMonitorObjects = new TreeMap<Integer, Set<MonitorObject>>();

        for (int i = 0; i < threadDumpItems.length; i++) {
            
            // This index must be complete before the cycle walk below, which looks up blockers by
            // thread index; a repeated thread index keeps only the last item.
            threadDumpIndexMap.put(threadDumpItems[i].getThreadIndex(), threadDumpItems[i]);
            
            int blockingThreadIndex = threadDumpItems[i].getBlockingThreadIndex();
            MonitorObject blockingMonitor = threadDumpItems[i].getMonitorObject();

            // A blocker counts only when both the waited-on monitor and a non-negative holder
            // index are known.
            if (blockingMonitor != null && blockingThreadIndex >= 0) {
                Set<MonitorObject> threadMonitors = contentedMonitorObjects.get(blockingThreadIndex);

                if (threadMonitors == null) {
                    threadMonitors = new HashSet<MonitorObject>();
                    contentedMonitorObjects.put(blockingThreadIndex, threadMonitors);
                }

                threadMonitors.add(blockingMonitor);
            }
        }

        for (int i = 0; i < threadDumpItems.length; i++) {
            ThreadDumpItem threadDump = threadDumpItems[i];
            
            Set<MonitorObject> threadMonitors = contentedMonitorObjects.get(threadDump.getThreadIndex());
            
            if (threadMonitors != null) {
                // calcBlockedMonitorObjects removes from this set the monitors it places on a
                // frame; each set is handed to one item only.
                threadDump.calcBlockedMonitorObjects(threadMonitors);
            }
            
            // Threads already in a cycle are skipped. For the others, the walk follows blocking
            // indices until it reaches a cycle member, a thread with no blocker, an index with no
            // item, or a thread seen before, so a loop without cycle numbers still ends.
            if (threadDump.hasBlockingThread() && threadDump.getDeadlockCycleIndex() == 0) {
                Set<ThreadDumpItem> visited = new HashSet<ThreadDumpItem>();
                ThreadDumpItem curThreadDump = threadDump;

                while (curThreadDump != null && curThreadDump.hasBlockingThread() && curThreadDump.getDeadlockCycleIndex() == 0 && !visited.contains(curThreadDump)) {
                    visited.add(curThreadDump);
                    curThreadDump = threadDumpIndexMap.get(curThreadDump.getBlockingThreadIndex());
                }
                
                // Example: T1 waits on T2, T2 waits on T3, and T3 is in cycle 2; the walk stops at
                // T3, and T1 gets blocked cycle index 2. T2 gets the same value on its own pass.
                if (curThreadDump != null && curThreadDump.getDeadlockCycleIndex() > 0) {
                    threadDump.setBlockedDeadlockCycleIndex(curThreadDump.getDeadlockCycleIndex());
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDump#getThreadDumpItemWithThreadIndex(int)
     */
    public ThreadDumpItem getThreadDumpItemWithThreadIndex(int threadIndex) {
        // Returns null when no item has this thread index.
        return threadDumpIndexMap.get(threadIndex);
    }
    
    /**
     * Serialize the thread dump.
     * 
     * @param w the writer to serialize to
     * @throws IOException
     */
    public void write(final ResourceWriter w) throws IOException {
        w.writeInt64(this.timeStamp);
        w.writeInt32(this.threadDumpItems.length);

        // Every item must be a ThreadDumpItemImpl, otherwise the cast throws ClassCastException.
        for (ThreadDumpItem threadInfo : threadDumpItems) {
            ((ThreadDumpItemImpl)threadInfo).write(w);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDump#getTimeStamp()
     */
    public long getTimeStamp() {
        return this.timeStamp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDump#getNumThreads()
     */
    public int getNumThreads() {
        return threadDumpItems.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDump#getThreadDumpItems()
     */
    public ThreadDumpItem[] getThreadDumpItems() {
        // Returns the backing array itself, so changes to its elements affect this dump.
        return this.threadDumpItems;
    }

    /**
     * Print this thread dump to the given stream in a human readable format.
     *
     * @param s the stream to print to
     */
    public void print(ProfilingPrintStream s) {
        s.formatln("Timestamp           : %*r", this.getTimeStamp());
        s.println("Threads:");

        for (ThreadDumpItem threadDumpInfo : this.getThreadDumpItems()) {
            threadDumpInfo.print(s);
        }
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDump#getDeadlocks()
     */
    public ThreadDumpItem[] getDeadlocks() {
        // Lists only threads that are themselves in a cycle, not those only blocked behind one.
        // The list is created on the first hit, and an empty array is returned when there is none.
        ArrayList<ThreadDumpItem> deadlockedItems = null;
        for (ThreadDumpItem item : threadDumpItems) {
            if (item.getDeadlockCycleIndex() > 0) {
                if (deadlockedItems == null) {
                    deadlockedItems = new ArrayList<ThreadDumpItem>();
                }
                deadlockedItems.add(item);
            }
        }
        if (deadlockedItems == null) {
            return new ThreadDumpItem[0];
        }
        return deadlockedItems.toArray(new ThreadDumpItem[0]);
    }
}
