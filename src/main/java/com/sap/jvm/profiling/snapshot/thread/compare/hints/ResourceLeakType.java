package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Types for different resource leaks. Different numbers are computed from each dump and
 * compared for all dumps. The used types are documented below.
 *
 *
 */
public enum ResourceLeakType {
    /** Number of open sockets in process (Linux only) */
    SOCKETS_OPEN,
    /** Number of open files in process (Linux only) */
    FILES_OPEN,
    /** Number of active threads in the JVM */
    NUM_THREADS,
    /** Number of threads currently blocked on a lock */
    NUM_LOCKED_THREADS,
    /** Number of threads reading from a file or network socket */
    NUM_IO_THREADS
}
