/*
 * Holds the threads reported as started, stopped or changed, the value
 * ThreadStateListener.threadStateChanged receives. Each factory fills one category and leaves the
 * other two empty.
 */
package com.sap.jvm.debugging;

import com.sap.jvm.debugging.types.ThreadHandle;

/**
 * Represents the state changes of JVM threads.
 */
public class ThreadChanges {

    /**
     * Shared empty array used for the two unused categories in each factory method, so their
     * getters return an empty array instead of null.
     */
    private static final ThreadHandle[] NO_THREADS = new ThreadHandle[0];

    private final ThreadHandle[] startedThreads;
    private final ThreadHandle[] stoppedThreads;
    private final ThreadHandle[] changedThreads;

    /**
     * Keeps the given arrays without copying them, so each getter returns the very array that was
     * passed in here.
     */
    public ThreadChanges(ThreadHandle[] startedThreads, ThreadHandle[] stoppedThreads, ThreadHandle[] changedThreads) {
        this.startedThreads = startedThreads;
        this.stoppedThreads = stoppedThreads;
        this.changedThreads = changedThreads;
    }

    public static ThreadChanges createForStarted(ThreadHandle[] threads) {
        return new ThreadChanges(threads, NO_THREADS, NO_THREADS);
    }

    public static ThreadChanges createForStopped(ThreadHandle[] threads) {
        return new ThreadChanges(NO_THREADS, threads, NO_THREADS);
    }

    public static ThreadChanges createForChanged(ThreadHandle[] threads) {
        return new ThreadChanges(NO_THREADS, NO_THREADS, threads);
    }

    public ThreadHandle[] getStartedThreads() {
        return startedThreads;
    }

    public ThreadHandle[] getStoppedThreads() {
        return stoppedThreads;
    }

    public ThreadHandle[] getChangedThreads() {
        return changedThreads;
    }

}
