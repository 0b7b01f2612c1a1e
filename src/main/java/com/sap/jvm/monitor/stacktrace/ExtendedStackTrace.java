/*
 * Frames are read by position with getElement, up to the count from getNrOfStackTraceElements; the
 * throwable is an object reference.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * The stack trace of a throwable together with the local variables of each frame and the
 * objects they refer to.
 */
@Deprecated
public interface ExtendedStackTrace {
    ObjectReference getThrowable();
    int getNrOfStackTraceElements();
    ExtendedStackTraceElement getElement(int pos);
}
