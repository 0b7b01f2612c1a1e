/*
 * Summarizes a series of thread dumps in which each cell of ThreadDumps is addressed by a dump
 * index and a thread index, and a null cell means that thread has no item in that dump. Most
 * counter differences go through getValueDiff, with a small ValueGetter for each counter that
 * picks which value of a ThreadDumpItem to read. The no-argument variants span the first to the
 * last dump. Other methods count threads by whether they appear in the first and last dump, or by
 * status. The distinct remote socket connections are collected once in the constructor and reused
 * by getSocketConnections and toString.
 */
package com.sap.jvm.profiling.impl.thread;

import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ThreadDumpsSummaryImpl implements ThreadDumpsSummary {

    /**
     * Reads one numeric counter from an item, so that getValueDiff can hold the thread-matching
     * logic once for every counter.
     */
    private interface ValueGetter {
        long getValue(ThreadDumpItem item);
    }

    /**
     * Source of all dumps, timestamps and items; every query reads it directly, and only the
     * connection list is computed ahead.
     */
    private ThreadDumps threadDumps;
    /**
     * Distinct remote connections, filled only by initRemoteConnections; getSocketConnections
     * hands out this list itself.
     */
    private List<SocketObject> remoteConnections;

    /**
     * The connection list is built here once and is not recomputed by later calls.
     */
    public ThreadDumpsSummaryImpl(ThreadDumps threadsCompare) {
        this.threadDumps = threadsCompare;
        this.remoteConnections = new LinkedList<SocketObject>();
        initRemoteConnections();
    }

    /**
     * Sums, over every thread index, the counter in that thread's latest item in the range
     * (dumpIndex1, dumpIndex2] minus its item at dumpIndex1. Example: a thread with CPU 100 in
     * dump 0 and 250 in dump 1, and no item in dump 2, adds 250 - 100 = 150 for the range 0 to 2.
     * A thread with no item after dumpIndex1 adds nothing, even if it has one at dumpIndex1. Equal
     * indices always give 0.
     */
    private long getValueDiff(int dumpIndex1, int dumpIndex2, ValueGetter getter) {
        long value = 0;
        // Checked only when assertions are enabled; otherwise out-of-range indices go straight to
        // getThreadDumpItem.
        assert 0 <= dumpIndex1 && dumpIndex1 <= dumpIndex2 && dumpIndex2 < threadDumps.getNumDumps();
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
            ThreadDumpItem item2 = null;
            // Walks back from dumpIndex2 and stops before dumpIndex1, so a thread that ended
            // inside the range still reports its last known value.
            for (int dumpIndex = dumpIndex2; dumpIndex > dumpIndex1; dumpIndex--) {
                item2 = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
                if (item2 != null) {
                    break;
                }
            }
            if (item2 != null) {
                value += getter.getValue(item2);
                // A thread with no item at dumpIndex1 started inside the range, so its full value
                // counts as growth.
                ThreadDumpItem item1 = threadDumps.getThreadDumpItem(dumpIndex1, threadIndex);
                if (item1 != null) {
                    value -= getter.getValue(item1);
                }
            }
        }
        return value;
    }

    @Override
    public int getNumThreadsDiff(int dumpIndex1, int dumpIndex2) {
        // With every item worth 1, a thread seen at both ends adds 1 - 1 = 0. The result is
        // therefore the number of threads that have an item after dumpIndex1 but none at
        // dumpIndex1; threads that disappear are not subtracted.
        return (int)getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return 1L;
            }
        });
    }

    @Override
    public int getNumThreadsDiff() {
        // With no dumps the last index becomes -1, so all the no-argument variants need at least
        // one dump.
        return getNumThreadsDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getCPUTimeDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getCpuTime(false);
            }
        });
    }

    @Override
    public long getCPUTimeDiff() {
        return getCPUTimeDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getElapsedTimeDiff(int dumpIndex1, int dumpIndex2) {
        // Timestamp difference, which toString prints as milliseconds.
        return threadDumps.getTimeStamp(dumpIndex2) - threadDumps.getTimeStamp(dumpIndex1);
    }

    @Override
    public long getElapsedTimeDiff() {
        return getElapsedTimeDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getMemoryConsumptionDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getMemoryConsumption(false);
            }
        });
    }

    @Override
    public long getMemoryConsumptionDiff() {
        return getMemoryConsumptionDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getFileBytesReadDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getFileBytesRead(false);
            }
        });
    }

    @Override
    public long getFileBytesReadDiff() {
        return getFileBytesReadDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getFileBytesWrittenDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getFileBytesWritten(false);
            }
        });
    }

    @Override
    public long getFileBytesWrittenDiff() {
        return getFileBytesWrittenDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getSocketBytesReadDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getSocketBytesRead(false);
            }
        });
    }

    @Override
    public long getSocketBytesReadDiff() {
        return getSocketBytesReadDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getSocketBytesWrittenDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getSocketBytesWritten(false);
            }
        });
    }

    @Override
    public long getSocketBytesWrittenDiff() {
        return getSocketBytesWrittenDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getNumFilesOpenDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getNumFilesOpen(false);
            }
        });
    }

    @Override
    public long getNumFilesOpenDiff() {
        return getNumFilesOpenDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public long getNumSocketsOpenDiff(int dumpIndex1, int dumpIndex2) {
        return getValueDiff(dumpIndex1, dumpIndex2, new ValueGetter() {
            @Override
            public long getValue(ThreadDumpItem item) {
                return item.getNumSocketsOpen(false);
            }
        });
    }

    @Override
    public long getNumSocketsOpenDiff() {
        return getNumSocketsOpenDiff(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public int getMaxNumThreads() {
        // Starting at 0 means an empty dump series yields 0.
        int maxNumThreads = 0;
        for (ThreadDump dump : threadDumps.getThreadDumps()) {
            maxNumThreads = Math.max(maxNumThreads, dump.getNumThreads());
        }
        return maxNumThreads;
    }

    @Override
    public int getNumSurvivingThreads() {
        int result = 0;
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
            ThreadDumpItem firstItem = threadDumps.getThreadDumpItem(0, threadIndex);
            ThreadDumpItem lastItem = threadDumps.getThreadDumpItem(threadDumps.getNumDumps() - 1, threadIndex);
            if (firstItem != null && lastItem != null) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int getNumCreatedThreads() {
        int result = 0;
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
            ThreadDumpItem firstItem = threadDumps.getThreadDumpItem(0, threadIndex);
            if (firstItem == null) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int getNumFinishedThreads() {
        int result = 0;
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
            ThreadDumpItem lastItem = threadDumps.getThreadDumpItem(threadDumps.getNumDumps() - 1, threadIndex);
            if (lastItem == null) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int getTotalNumThreads() {
        // Counts every thread index across all dumps, not the threads in any single dump.
        return this.getThreadDumps().getNumThreads();
    }

    @Override
    public ThreadDump hasDeadlock() {
        // Returns the first dump in order that reports at least one deadlocked item, or null if
        // none does.
        for (ThreadDump dump : threadDumps.getThreadDumps()) {
            ThreadDumpItem[] deadlockedItems = dump.getDeadlocks();
            if (deadlockedItems != null && deadlockedItems.length > 0) {
                return dump;
            }
        }
        return null;
    }

    @Override
    public ThreadDumps getThreadDumps() {
        return this.threadDumps;
    }

    @Override
    public double getCPUUtilization() {
        return getCPUUtilization(0, threadDumps.getNumDumps() - 1);
    }

    @Override
    public double getCPUUtilization(int dumpIndex1, int dumpIndex2) {
        // Multiplying by 1,000,000 puts the elapsed milliseconds in the same unit as the CPU time,
        // which toString divides by 1,000,000 to print as milliseconds. Example: 2,000 ms elapsed
        // and 3,000,000,000 of CPU time give 1.5, printed as cores.
        long elapsedTime = (1000000L * getElapsedTimeDiff(dumpIndex1, dumpIndex2));
        if (elapsedTime > 0) {
            return (double) getCPUTimeDiff(dumpIndex1, dumpIndex2) / elapsedTime;
        }
        // A single dump, equal indices or timestamps that do not grow give NaN instead of dividing
        // by zero or a negative span.
        return Double.NaN;
    }

    /**
     * Rounds to the nearest whole percent, e.g. 3 of 8 gives 37.5, which becomes 38. When num and
     * total are both 0, the quotient is NaN and Math.round turns it into 0.
     */
    private static int getPercentage(int num, int total) {
        return (int) Math.round(((double) num) / total * 100);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("Number thread dumps: " + threadDumps.getNumDumps());
        sb.append("\n");

        sb.append("Max number threads: " + threadDumps.getNumThreads());
        sb.append("\n");

        sb.append("Number threads created: " + getNumCreatedThreads());
        sb.append("\n");

        sb.append("Number threads finished: " + getNumFinishedThreads());
        sb.append("\n");

        // Percentages are taken over thread items from all dumps together, so a thread present in
        // several dumps weighs once per dump.
        ThreadStateStatistic stats = getNumThreadState();
        sb.append(String.format("Thread states: %d%% running, %d%% in IO, %d%% sleeping, %d%% waiting, %d%% locked",
                getPercentage(stats.numRunnable,stats.total),
                getPercentage(stats.numIO, stats.total),
                getPercentage(stats.numSleeping, stats.total),
                getPercentage(stats.numWaiting, stats.total),
                getPercentage(stats.numLocked,stats.total)
        ));
        sb.append("\n");
        sb.append("\n");

        sb.append("Elapsed time [ms]: " + getElapsedTimeDiff());
        sb.append("\n");
        // CPU time is divided by 1,000,000 for display, while elapsed time is printed as it is.
        sb.append("CPU time [ms]:" + getCPUTimeDiff() / 1000000L);
        sb.append("\n");
        sb.append("Average Utilization [#cores] : " + getCPUUtilization());
        sb.append("\n");
        sb.append("\n");

        sb.append("Memory consumption [bytes]: " + getMemoryConsumptionDiff());
        sb.append("\n");
        sb.append("Socket read [bytes]: " + getSocketBytesReadDiff());
        sb.append("\n");
        sb.append("Socket written [bytes]: " + getSocketBytesWrittenDiff());
        sb.append("\n");
        sb.append("Sockets opened: " + getNumSocketsOpenDiff());
        sb.append("\n");
        sb.append("File read [bytes]: " + getFileBytesReadDiff());
        sb.append("\n");
        sb.append("File written [bytes]: " + getFileBytesWrittenDiff());
        sb.append("\n");
        sb.append("Files opened: " + getNumFilesOpenDiff());
        sb.append("\n");
        sb.append("\n");
        if(getSocketConnections().size() > 0) {
            sb.append("");
        }

        // Connections are printed in the order the HashSet produced them during construction.
        for(SocketObject connection: getSocketConnections()) {
            sb.append("Remote connection: ");
            sb.append(connection.getEffectiveRemoteHostname());
            sb.append(" port:");
            sb.append(connection.getRemotePort());
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public long getNumThreads(int dumpIndex) {
        ThreadDump[] dumps = this.threadDumps.getThreadDumps();
        // An out-of-range index returns 0, and it trips the assertion only when assertions are
        // enabled.
        if (dumpIndex >= 0 && dumpIndex < dumps.length) {
            return dumps[dumpIndex].getNumThreads();
        }
        assert false; // Should not happen
        return 0;
    }

    @Override
    public long getNumFilesOpen(int dumpIndex) {
        long result = 0;
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
            ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
            int testDumpIndex = dumpIndex - 1;
            while (item == null && testDumpIndex >= 0) {
                item = threadDumps.getThreadDumpItem(testDumpIndex, threadIndex);
                testDumpIndex--;
            }
            if (item != null) {
                result += item.getNumFilesOpen(false);
            }
        }
        return result;
    }

    @Override
    public long getNumSocketsOpen(int dumpIndex) {
        long result = 0;
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); threadIndex++) {
            ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
            int testDumpIndex = dumpIndex - 1;
            while (item == null && testDumpIndex >= 0) {
                item = threadDumps.getThreadDumpItem(testDumpIndex, threadIndex);
                testDumpIndex--;
            }
            if (item != null) {
                result += item.getNumSocketsOpen(false);
            }
        }
        return result;
    }

    @Override
    public long getNumBlockedThreads(int dumpIndex) {
        long result = 0;
        // The dump can contain null entries for threads absent from it, so they are skipped.
        for (ThreadDumpItem item : threadDumps.getThreadDump(dumpIndex)) {
            if (item != null && item.getStatus() == ThreadStatus.THREAD_STATUS_LOCK_WAIT) {
                result += 1;
            }
        }
        return result;
    }

    @Override
    public long getNumIOThreads(int dumpIndex) {
        long result = 0;
        for (ThreadDumpItem item : threadDumps.getThreadDump(dumpIndex)) {
            if (item != null && (item.getStatus() == ThreadStatus.THREAD_STATUS_SOCKET_ACCEPT ||
                                 item.getStatus() == ThreadStatus.THREAD_STATUS_SOCKET_CONNECT ||
                                 item.getStatus() == ThreadStatus.THREAD_STATUS_SOCKET_READ ||
                                 item.getStatus() == ThreadStatus.THREAD_STATUS_SOCKET_WRITE ||
                                 item.getStatus() == ThreadStatus.THREAD_STATUS_FILE_READ ||
                                 item.getStatus() == ThreadStatus.THREAD_STATUS_FILE_WRITE
            )) {
                result += 1;
            }
        }
        return result;
    }

    @Override
    public ThreadStateStatistic getNumThreadState() {
        int numWaiting = 0;
        int numLocked = 0;
        int numIO = 0;
        int numSleeping = 0;
        int numRunnable = 0;

        for(ThreadDump dump : threadDumps.getThreadDumps()) {
            for(ThreadDumpItem dumpItem: dump.getThreadDumpItems()) {
                switch(dumpItem.getStatus()) {
                    case THREAD_STATUS_OS_SLEEPING:
                    case THREAD_STATUS_SLEEPING:
                        numSleeping++;
                        break;
                    case THREAD_STATUS_RUNNING:
                        numRunnable++;
                        break;
                    case THREAD_STATUS_LOCK_WAIT:
                        numLocked++;
                        break;
                    case THREAD_STATUS_OBJECT_WAIT:
                        numWaiting++;
                        break;
                    case THREAD_STATUS_SOCKET_READ:
                    case THREAD_STATUS_SOCKET_WRITE:
                    case THREAD_STATUS_SOCKET_ACCEPT:
                    case THREAD_STATUS_SOCKET_CONNECT:
                    case THREAD_STATUS_FILE_READ:
                    case THREAD_STATUS_FILE_WRITE:
                        numIO++;
                        break;
                }
            }
        }

        return new ThreadStateStatistic(numWaiting, numLocked, numIO, numSleeping, numRunnable);
    }

    private void initRemoteConnections() {
        // Clearing first keeps the list free of duplicates if this method ever runs again.
        remoteConnections.clear();
        // Duplicates across dumps and threads are dropped using the equals and hashCode of
        // SocketObject. Only connections with a valid remote address that is not loopback are
        // kept.
        Set<SocketObject> uniqueConnections = new HashSet<SocketObject>();
        for(ThreadDump dump : threadDumps.getThreadDumps()) {
            for(ThreadDumpItem dumpItem: dump.getThreadDumpItems()) {
                SocketObject socketInfo = dumpItem.getSocketInfo();
                if(socketInfo != null && socketInfo.hasValidRemoteAddress() && !socketInfo.remoteConnectionIsLoopback()) {
                    uniqueConnections.add(socketInfo);
                }
            }
        }

        remoteConnections.addAll(uniqueConnections);
    }

    @Override
    public List<SocketObject> getSocketConnections() {
        return remoteConnections;
    }
}
