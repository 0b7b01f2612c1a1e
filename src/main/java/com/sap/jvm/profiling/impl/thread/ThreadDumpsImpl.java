/*
 * Combines a sequence of thread dumps into thread runs: one array per thread with a slot for every
 * dump, holding that thread's item in the dump or null. The constructor walks the dumps in order,
 * matches each item to the run whose previous-dump item passes isSameThreadRun, and rejects the
 * input when timestamps fall, counters shrink or a run has a gap. It then builds per-dump maps
 * from an item's thread index to its run index and from each item to its dump index. Public
 * methods taking a threadIndex mean a run index, not the thread index stored in an item.
 */
package com.sap.jvm.profiling.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsNotMatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of combined thread dumps.
 */
public class ThreadDumpsImpl implements ThreadDumps {

    /**
     * Indexed by run index; each array's length equals the number of dumps, with null where the
     * thread is absent.
     */
    private List<ThreadDumpItem[]> threadDumps;
    private long[] timestamps;
    private ThreadDump[] threadDumpsRaw;
    /**
     * One map per dump from an item's own thread index to the run index holding it.
     */
    private List<Map<Integer, Integer>> threadIndexMaps;
    /**
     * Maps each item to the index of the dump it came from.
     */
    private Map<ThreadDumpItem, Integer> threadItemMap;
    private ProfilingSession session;

    /**
     * Needs at least one dump, since the first dump sizes the run list; timestamps may repeat but
     * not decrease.
     */
    public ThreadDumpsImpl(ThreadDump[] threadDumpsRaw, ProfilingSession session, ProgressReporter reporter) throws ThreadDumpsNotMatchException, OperationCanceledException {

        this.session = session;
        this.threadDumpsRaw = threadDumpsRaw;
        this.threadDumps = new ArrayList<ThreadDumpItem[]>(threadDumpsRaw[0].getNumThreads());
        int numDumps = threadDumpsRaw.length;
        this.timestamps = new long[numDumps];

        reporter.setWork(I18n._s("Analyzing the thread runs... (<%>% done)"), numDumps);
        for (int dumpIndex = 0; dumpIndex < numDumps; dumpIndex++) {
            ThreadDump dump = threadDumpsRaw[dumpIndex];
            ThreadDumpItem[] rawItems = dump.getThreadDumpItems();
            timestamps[dumpIndex] = dump.getTimeStamp();

            // The first dump opens one run per item, so run j starts with item j.
            if (dumpIndex == 0) {
                for (int j = 0; j < rawItems.length; j++) {
                    ThreadDumpItem[] threadRun = new ThreadDumpItem[numDumps];
                    threadRun[0] = dump.getThreadDumpItems()[j];
                    threadDumps.add(threadRun);
                }
            } else {
                assert (dumpIndex > 0);

                // Check, if the timestamps are increasing
                if (timestamps[dumpIndex] < timestamps[dumpIndex-1]) {
                    throw new ThreadDumpsNotMatchException(dump, dumpIndex, "Timestamps are not increasing.");
                }

                // assign the thread dump items to the thread runs
                for (int j = 0; j < rawItems.length; j++) {
                    ThreadDumpItem item = rawItems[j];
                    // Position j is the hint because run j matches directly when threads keep
                    // their order across dumps; otherwise every run is scanned. An unmatched item
                    // opens a new run whose earlier slots stay null.
                    ThreadDumpItem[] threadRun = getThreadRun(item, dumpIndex, j);
                    if (threadRun == null) {
                        // new thread run
                        threadRun = new ThreadDumpItem[numDumps];
                        threadDumps.add(threadRun);
                    }
                    threadRun[dumpIndex] = item;

                    // Check for decreasing counters
                    if (!this.itemIsDominated(threadRun[dumpIndex - 1], threadRun[dumpIndex])) {
                        throw new ThreadDumpsNotMatchException(threadRun, dumpIndex, String.format(
                                "Thread with name '%s' makes negative progress from dump with index %d to index %d",
                                threadRun[dumpIndex].getName().toString(), dumpIndex - 1, dumpIndex));
                    }
                }
            }
            reporter.reportNextOrThrow();
        }
        this.threadIndexMaps = new ArrayList<Map<Integer, Integer>>(numDumps);
        // Sized for the full grid of runs times dumps, which bounds the item count.
        this.threadItemMap = new HashMap<ThreadDumpItem, Integer>(this.getNumThreads() * this.getNumDumps());
        // precalculate thread item map and index map
        for (int dumpIndex = 0; dumpIndex < numDumps; dumpIndex++) {
            this.threadIndexMaps.add(this.createThreadRunIndexMap(dumpIndex));
            ThreadDump threadDump = this.getThreadDumps()[dumpIndex];
            for (ThreadDumpItem item : threadDump.getThreadDumpItems()) {
                this.threadItemMap.put(item, dumpIndex);
            }
        }
        // check, whether each run is a contiguous range
        for (int threadIndex = 0; threadIndex < this.getNumThreads(); threadIndex++) {
            ThreadDumpItem[] run = this.getThreadRun(threadIndex);
            boolean started = false, finished = false;
            for (int dumpIndex = 0; dumpIndex < this.getNumDumps(); dumpIndex++) {
                ThreadDumpItem item = run[dumpIndex];
                // With assertions enabled, these cross-check the run grid against the per-dump
                // index maps just built.
                assert (item == this.getThreadDumpItem(dumpIndex, threadIndex));
                assert (item == null || this.threadIndex2ThreadRunIndex(dumpIndex, item.getThreadIndex()) == threadIndex);

                if (item != null) {
                    if (finished) {
                        throw new ThreadDumpsNotMatchException(run, dumpIndex, "Found incomplete thread run.");
                    }
                    started = true;
                } else if (started) {
                    finished = true;
                }
            }
        }
    }

    /**
     * Reads the finished run grid, so it must run only after every item has been assigned to a
     * run.
     */
    private Map<Integer, Integer> createThreadRunIndexMap(int dumpIndex) {
        ThreadDump threadDump = this.getThreadDumps()[dumpIndex];
        Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>(threadDump.getNumThreads());
        for (int threadRunIndex = 0; threadRunIndex < this.getNumThreads(); threadRunIndex++) {
            ThreadDumpItem item = this.getThreadDumpItem(dumpIndex, threadRunIndex);
            if (item != null) {
                int threadIndex = item.getThreadIndex();
                assert (!indexMap.containsKey(threadIndex));
                indexMap.put(threadIndex, threadRunIndex);
            }
        }
        return indexMap;
    }

    /**
     * True when the earlier item is null or none of its six counters exceeds the later one's; CPU
     * time 200 then 150 fails and aborts the constructor.
     */
    private boolean itemIsDominated(ThreadDumpItem smallItem, ThreadDumpItem bigItem) {
        if (smallItem == null) {
            return true;
        }
        if (smallItem.getCpuTime(false) <= bigItem.getCpuTime(false)
                && smallItem.getMemoryConsumption(false) <= bigItem.getMemoryConsumption(false)
                && smallItem.getFileBytesRead(false) <= bigItem.getFileBytesRead(false)
                && smallItem.getSocketBytesRead(false) <= bigItem.getSocketBytesRead(false)
                && smallItem.getFileBytesWritten(false) <= bigItem.getFileBytesWritten(false)
                && smallItem.getSocketBytesWritten(false) <= bigItem.getSocketBytesWritten(false)
            ) {
            return true;
        }
        return false;
    }

    /**
     * Matches on Java, native, kernel and pthread ids plus the daemon flag; the thread name is not
     * compared.
     */
    @Override
    public boolean isSameThreadRun(ThreadDumpItem lhsItem, ThreadDumpItem rhsItem) {
        if (lhsItem.getJavaThreadId() == rhsItem.getJavaThreadId()
                && lhsItem.getNativeId() == rhsItem.getNativeId()
                && lhsItem.getKernelId() == rhsItem.getKernelId()
                && lhsItem.getPthreadId() == rhsItem.getPthreadId()
                && lhsItem.isDaemon() == rhsItem.isDaemon()) {
            return true;
        }
        return false;
    }

    @Override
    public int getNumDumps() {
        assert (this.timestamps.length == this.threadDumpsRaw.length);
        return this.threadDumpsRaw.length;
    }

    @Override
    public int getNumThreads() {
        return this.threadDumps.size();
    }

    @Override
    public ThreadDumpItem getThreadDumpItem(int dumpIndex, int threadIndex) {
        return this.threadDumps.get(threadIndex)[dumpIndex];
    }

    @Override
    public ThreadDumpItem[] getThreadRun(int threadIndex) {
        return this.threadDumps.get(threadIndex);
    }

    /**
     * Returns null when no run matches; a run whose previous slot is null cannot match, so a run
     * never resumes after a gap.
     */
    private ThreadDumpItem[] getThreadRun(ThreadDumpItem item, int dumpIndex, int threadRunIndexHint) {
        assert (dumpIndex > 0);

        if (threadRunIndexHint >= 0 && threadRunIndexHint < this.threadDumps.size()) {
            // First check the given hint
            ThreadDumpItem[] hint = this.threadDumps.get(threadRunIndexHint);
            ThreadDumpItem lastRunItem = hint[dumpIndex - 1];
            if (lastRunItem != null && this.isSameThreadRun(lastRunItem, item)) {
                return hint;
            }
        }

        // Iterate over all thread runs and return the matching thread run
        for (ThreadDumpItem[] threadRun : this.threadDumps) {
            ThreadDumpItem lastRunItem = threadRun[dumpIndex - 1];
            if (lastRunItem != null && this.isSameThreadRun(lastRunItem, item)) {
                return threadRun;
            }
        }

        return null;
    }

    /**
     * Yields one element per run in run order, including null for runs absent from that dump;
     * calling next() past the end fails inside List.get.
     */
    @Override
    public Iterable<ThreadDumpItem> getThreadDump(final int dumpIndex) {
        return new Iterable<ThreadDumpItem>() {
            @Override
            public Iterator<ThreadDumpItem> iterator() {
                return new Iterator<ThreadDumpItem>() {
                    int threadIndex = 0;
                    @Override
                    public boolean hasNext() {
                        return this.threadIndex < ThreadDumpsImpl.this.getNumThreads();
                    }
                    @Override
                    public ThreadDumpItem next() {
                        return ThreadDumpsImpl.this.getThreadDumpItem(dumpIndex, this.threadIndex++);
                    }
                    @Override
                    public void remove() { throw new UnsupportedOperationException(); }
                };
            }
        };
    }

    @Override
    public long getTimeStamp(int dumpIndex) {
        return this.timestamps[dumpIndex];
    }

    @Override
    public ThreadDump[] getThreadDumps() {
        return this.threadDumpsRaw;
    }

    @Override
    public StackFrames getStackFrame(int stackTraceIndex) {
        StackFrames stacktrace = this.getSession().getStackTraceManager().getStackFramesObject(true);
        stacktrace.fillIn(stackTraceIndex);
        return stacktrace;
    }

    @Override
    public int getStackPrefix(StackFrames lhs, StackFrames rhs, int maxCommonFrames) {
        // Caps the comparison at the shorter stack and maxCommonFrames, then returns the first
        // differing frame index: stacks of 5 and 3 frames with limit 10 compare 3 frames, giving 2
        // on a mismatch at frame 2 and 3 if none differ.
        int maxFrames = Math.min(lhs.getNrOfFrames(), maxCommonFrames);
        maxFrames = Math.min(rhs.getNrOfFrames(), maxFrames);
        for (int frameIndex = 0; frameIndex < maxFrames; frameIndex++) {
            MethodLocation lhsMethod = lhs.getMethodLocation(frameIndex);
            MethodLocation rhsMethod = rhs.getMethodLocation(frameIndex);
            if (lhsMethod.compareTo(rhsMethod) != 0) {
                return frameIndex;
            }
        }
        assert (maxFrames <= maxCommonFrames);
        return maxFrames;
    }

    /**
     * Returns the first dump index holding an item, or -1 for an all-null array; every run built
     * by the constructor holds at least one item.
     */
    @Override
    public int getThreadRunStartIndex(ThreadDumpItem[] threadRun) {
        for (int i = 0; i < threadRun.length; i++) {
            if (threadRun[i] != null) {
                return i;
            }
        }
        assert(false);
        return -1;
    }

    @Override
    public int getThreadRunEndIndex(ThreadDumpItem[] threadRun) {
        // Scans backwards for the last dump index holding an item.
        for (int i = threadRun.length - 1; i >= 0 ; i--) {
            if (threadRun[i] != null) {
                return i;
            }
        }
        assert(false);
        return -1;
    }

    @Override
    public int[] getThreadRunRange(int threadIndex) {
        // Both ends are inclusive dump indices, e.g. [1, 3] for a run present in dumps 1 to 3.
        int[] result = new int[2];
        ThreadDumpItem[] threadRun = this.getThreadRun(threadIndex);
        result[0] = this.getThreadRunStartIndex(threadRun);
        result[1] = this.getThreadRunEndIndex(threadRun);
        return result;
    }

    @Override
    public int threadIndex2ThreadRunIndex(int dumpIndex, int threadIndex) {
        assert (0 <= dumpIndex && dumpIndex < this.getNumDumps());
        // Unboxing throws NullPointerException when the thread index does not occur in that dump.
        return this.threadIndexMaps.get(dumpIndex).get(threadIndex);
    }

    @Override
    public int threadDumpItem2DumpIndex(ThreadDumpItem item) {
        // Unboxing throws NullPointerException for an item that is not in the map.
        return this.threadItemMap.get(item);
    }

    @Override
    public ThreadDumpItem getThreadRunHead(int threadIndex) {
        ThreadDumpItem[] threadRun = this.getThreadRun(threadIndex);
        int startIndex = this.getThreadRunStartIndex(threadRun);
        return threadRun[startIndex];
    }

    @Override
    public ThreadDumpItem getThreadRunTail(int threadIndex) {
        ThreadDumpItem[] threadRun = this.getThreadRun(threadIndex);
        int endIndex = this.getThreadRunEndIndex(threadRun);
        return threadRun[endIndex];
    }

    @Override
    public boolean hasProgress(ThreadDumpItem firstItem, ThreadDumpItem secondItem) {
		// A different stack trace always counts as progress.
		if (firstItem.getStackTraceIndex() != secondItem.getStackTraceIndex()) {
            return true;
        }
		// Reached only when no counter grew and the status is unchanged; then sockets and monitors
		// decide. Any counter increase or status change falls through to true, e.g. same stack
		// with CPU time 100 then 150.
		if (secondItem.getCpuTime(false) <= firstItem.getCpuTime(false)
    			&& secondItem.getMemoryConsumption(false) <= firstItem.getMemoryConsumption(false)
    			&& secondItem.getFileBytesRead(false) <= firstItem.getFileBytesRead(false)
    			&& secondItem.getFileBytesWritten(false) <= firstItem.getFileBytesWritten(false)
    			&& secondItem.getSocketBytesRead(false) <= firstItem.getSocketBytesRead(false)
    			&& secondItem.getSocketBytesWritten(false) <= firstItem.getSocketBytesWritten(false)
    			&& secondItem.getNumDefinedClasses() <= firstItem.getNumDefinedClasses()
    			&& secondItem.getNumFilesOpen(false) <= firstItem.getNumFilesOpen(false)
    			&& secondItem.getNumSocketsOpen(false) <= firstItem.getNumSocketsOpen(false)
                && secondItem.getStatus() == firstItem.getStatus()) {
            SocketObject firstSocketObject = firstItem.getSocketInfo();
            SocketObject secondSocketObject = secondItem.getSocketInfo();
            // Two unequal sockets, or a socket present in only one item, count as progress.
            if (firstSocketObject != null && secondSocketObject != null) {
                if (!firstSocketObject.equals(secondSocketObject)) {
                    return true;
                }
            } else {
                if (firstSocketObject != secondSocketObject) {
                    return true;
                }
            }
            MonitorObject firstMonitorObject = firstItem.getMonitorObject();
            MonitorObject secondMonitorObject = secondItem.getMonitorObject();
            // Monitors are compared by object id; one present and one absent also counts as
            // progress.
            if (firstMonitorObject != null && secondMonitorObject != null) {
                if (firstMonitorObject.getObjectId() != secondMonitorObject.getObjectId()) {
                    return true;
                }
    		} else if (firstMonitorObject != secondMonitorObject) {
    			return true;
    		}
            return false;
    	}
        return true;
    }

    @Override
    public ProfilingSession getSession() {
        return this.session;
    }

    @Override
    public String getDumpName(int dumpIndex) {
        // Names are 1-based: dump index 0 becomes "Thread Dump 1".
        return String.format("Thread Dump %d", dumpIndex + 1);
    }

    @Override
    public int getFirstDeadlockedDump() {
        // Returns the first dump with at least one deadlocked item, or -1 when none has any.
        for (int dumpIndex = 0; dumpIndex < this.threadDumpsRaw.length; dumpIndex++) {
            if (this.threadDumpsRaw[dumpIndex].getDeadlocks().length > 0) {
                return dumpIndex;
            }
        }
        return -1;
    }
}
