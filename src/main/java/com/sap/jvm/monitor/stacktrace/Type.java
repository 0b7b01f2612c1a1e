/*
 * Identifies a class by address and name, with its class loader and shared flag.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A class recorded in an extended stack trace.
 */
@Deprecated
public interface Type {
    long getAddress();
    String getName();
    ObjectReference getClassLoader();
    boolean isShared();
}
