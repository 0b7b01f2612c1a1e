/*
 * The thread id, lock address and lock owner are all longs.
 */
package com.sap.jvm.monitor.thread;

/**
 * A thread of a deadlock and the lock it waits for.
 */
public interface DeadlockedThread {
    long getId();
    long getLockAddress();
    String getLockName();
    long getLockOwner();
}
