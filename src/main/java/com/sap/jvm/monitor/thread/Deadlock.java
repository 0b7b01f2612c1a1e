/*
 * Cycle members and waiters come as two separate arrays of the same thread type.
 */
package com.sap.jvm.monitor.thread;

/**
 * A deadlock found in a VM: the threads in the cycle and the threads waiting on them.
 */
public interface Deadlock {
    DeadlockedThread[] getThreads();
    DeadlockedThread[] getWaitingThreads();
}
