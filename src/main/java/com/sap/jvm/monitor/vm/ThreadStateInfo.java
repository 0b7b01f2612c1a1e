/*
 * The stack trace elements are of the com.sap.jvm.monitor type, not the one in the stacktrace
 * package.
 */
package com.sap.jvm.monitor.vm;

import com.sap.jvm.monitor.ExtendedStackTraceElement;

/**
 * Name, state, suspension and stack trace of a thread.
 */
public interface ThreadStateInfo {
    String getThreadName();
    ThreadState getThreadState();
    boolean isSuspended();
    ExtendedStackTraceElement[] getStackTrace();
}
