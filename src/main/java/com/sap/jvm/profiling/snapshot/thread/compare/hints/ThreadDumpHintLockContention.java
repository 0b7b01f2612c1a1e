package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.util.List;

/**
 * Reports extreme lock contention. Locks which are locked or waited on by many of the
 * threads are returned in hint objects of this type. If the number of threads
 * which are blocked by waiting for the lock raises suddenly, the urgency is higher. But if
 * the number is constant the urgency is low (more likely to be a designed state).
 *
 *
 */
public interface ThreadDumpHintLockContention extends ThreadDumpHint {
    MonitorObject getMonitorObject();
    /**
     * Blocking and blocked threads are reported as separate lists of the same holder type.
     */
    List<ThreadStackInfo> getBlockingThreadInfo();
    List<ThreadStackInfo> getBlockedThreadInfo();

    /**
     * @return Average number of threads additionally blocked because this lock is over-contended.
     *          If the lock contention is only transient, the value is lower. If there is no increase
     *          of threads blocked, the value is 0.
     */
    int getNumThreadsBlocked();

    /**
     * Counts over the dumps. getNumThreadsBlocked differs: it is an average, and it is 0 when
     * blocking does not increase.
     */
    int getNumDumpsWithBlocked();
    int getTotalNumBlocked();

    /**
     * @return True if one of the threads with a lock for this object is also blocked on another lock.
     *          This indicates that probably the initial lock contention was calculated by another
     *          lock (and not this one), this is only a secondary effect.
     */
    boolean keepsThreadsBlocked();

    /**
     * Class containing information about the blocked or owner of the lock
     *
     *
     */
    public static final class ThreadStackInfo {
        /**
         * Immutable holder. All three values are fixed at construction and have no setters.
         */
        private final int threadIndex;
        private final ThreadDumpItem item;
        private final int number;

        /**
         * The item is stored as given. The meaning of number is set by whoever creates the holder.
         */
        public ThreadStackInfo(int threadIndex, ThreadDumpItem item, int number) {
            this.threadIndex = threadIndex;
            this.item = item;
            this.number = number;
        }

        public int getThreadIndex() {
            return threadIndex;
        }

        public int getNumber() {
            return number;
        }

        public ThreadDumpItem getThreadDumpItem() {
            return item;
        }
    }
}
