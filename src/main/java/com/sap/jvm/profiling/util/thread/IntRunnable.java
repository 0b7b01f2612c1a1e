package com.sap.jvm.profiling.util.thread;

/**
 * Runnable that takes an int parameter, can throw Exceptions and return an object
 */
public interface IntRunnable<T> {
    /**
     * Receives the int passed to ThreadRunner.run(int, IntRunnable). Anything thrown ends up in
     * the RunWaiter's getThrowable().
     */
    public T run(int param) throws Exception;
}
