package com.sap.jvm.monitor.vm;

/**
 * State of a thread in a thread snapshot.
 */
public enum ThreadState {
    /** The thread runs. */
    RUNNING,
    /** The thread waits to enter a monitor. */
    WAITING_FOR_LOCK,
    /** The thread waits in Object.wait() with a timeout. */
    IN_WAIT_WITH_TIMEOUT,
    /** The thread waits in Object.wait() without a timeout. */
    IN_WAIT_WITHOUT_TIMEOUT
}
