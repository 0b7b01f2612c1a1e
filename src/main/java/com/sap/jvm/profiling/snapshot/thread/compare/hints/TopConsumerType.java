package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Types for consumers which are calculated separately. All types are documented below, where
 * lower level threads means lower level like running or waiting in C code.
 *
 *
 */
public enum TopConsumerType {
    /**
     * CPU time consumers of the Java process as returned for example by top. Java thread may report
     * that the CPU is not busy, but including lower level threads (VM or Unix level) the process
     * needs really much CPU time.
     */
    CPU_TIME,
    /**
     * The memory allocation consumer which allocates most memory on the heap during the sampling
     * interval. When the garbage collector is active, the values are exact, otherwise the result
     * is guesswork.
     */
    ALLOCATED,
    /**
     * Threads which are currently reading from a socket. Performance data is not yet acquired,
     * because the reads are done inside network libraries like in java.io.InputStream or similiar.
     */
    SOCKET_READ,
    /**
     * Threads which are currently writing to a socket. Performance data is not yet acquired,
     * because the writes are done inside network libraries like in java.io.OutputStream or
     * similiar.
     */
    SOCKET_WRITE,
    /**
     * Threads which are currently reading from a file or opening a file. Unfortunately
     * there is no distinction if it is a real file or a network share, as returned from
     * the Java VM.
     */
    FILE_READ,
    /**
     * Threads which are currently writing to a file or opening a file. Unfortunately
     * there is no distinction if it is a real file or a network share, as returned from
     * the Java VM.
     */
    FILE_WRITE,
}
