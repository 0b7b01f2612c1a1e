package com.sap.jvm.profiling.util.thread;

import com.sap.jvm.tracing.Trace;

/**
 * RunWaiter can wait on a Runnable that was started on a different thread.
 * This is a similar concept as the Future interface, but this implementation is much more lightweight.
 */
public final class RunWaiter<T> {
    /**
     * These fields are written once, by the first finish call, under this object's monitor.
     */
    private Throwable throwable;
    private T result;
    private boolean finished;
    
    /**
     * Wait for the Runnable to finish.
     * @return true if no exception occurred in the Runnable, false otherwise
     */
    public synchronized boolean waitOnFinish() {
        // The loop absorbs spurious wakeups of wait().
        while(!finished) {
            try {
                wait();
            } catch (InterruptedException e) {
                Trace.warn("Thread waiter was interrupted.", e);
                // An interrupt ends the wait by recording the InterruptedException as this
                // waiter's outcome. The worker's later result is then dropped by finish.
                finish(e, null);
            }
        }
        return throwable == null;
    }
    
    /**
     * Wait for the Runnable to finish and return true if no exception occurred.
     * @return true if no exception occurred in the Runnable, false otherwise
     */
    public boolean success() {
        waitOnFinish();
        return throwable == null;
    }
    
    /**
     * Return the Throwable that was thrown by the Runnable.
     * This will block if the Runnable is currently running.
     * @return the Throwable thrown by the Runnable, if null none occurred.
     */
    public Throwable getThrowable() {
        waitOnFinish();
        return throwable;
    }
    
    /**
     * Return the result object of the Runnable.
     * This will block if the Runnable is currently running.
     * @return the result object of the Runnable, null if an exception occurred or no return value exists
     */
    public T getResult() {
        waitOnFinish();
        return result;
    }
    
    /**
     * Internal function that is used to give the Runnable a way to signal its result.
     * @param throwable exception the Runnable threw - use null if no exception occurred
     * @param result result of the Runnable - use null if an exception occurred or if no return value exists
     */
    synchronized void finish(Throwable throwable, T result) {
        // The first call wins. A worker finishing after an interrupt-induced finish cannot
        // overwrite the recorded outcome.
        if(finished) {
            //return if finish is called more than once
            return;
        }
        this.throwable = throwable;
        this.result = result;
        finished = true;
        // notifyAll, because several threads may be waiting on the same waiter.
        notifyAll();
    }
}
