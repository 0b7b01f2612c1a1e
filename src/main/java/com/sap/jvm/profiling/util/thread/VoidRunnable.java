package com.sap.jvm.profiling.util.thread;

/**
 * Runnable that can throw Exceptions and return an object
 */
public interface VoidRunnable<T> {
    /**
     * The return value goes to RunWaiter.getResult(). Anything thrown, including Errors, goes to
     * getThrowable().
     */
    public T run() throws Throwable;
}
