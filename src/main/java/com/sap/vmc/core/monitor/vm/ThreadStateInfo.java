/*
 * Returns a thread's state as a plain int and its stack as ExtendedStackTraceElement values, along
 * with its name, suspension flag and schedule count.
 */
package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.monitor.ExtendedStackTraceElement;

/**
 * Name, state, suspension, schedule count and stack trace of a thread.
 */
public interface ThreadStateInfo {
    String getThreadName();
    int getThreadState();
    boolean isSuspended();
    int getScheduleCount();
    ExtendedStackTraceElement[] getStackTrace();
}
