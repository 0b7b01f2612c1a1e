package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;

/**
 * The ErrorQueue class
 */
public abstract class ErrorQueue {

    /**
     * Get queue for VM problem reporting.
     * 
     * @return error queue
     * @throws IllegalStateException
     *                 if any of the required VM options to enable VM problem
     *                 reporting are not enabled
     */
    public static ErrorQueue getErrorQueue() throws IllegalStateException {
	// Any IllegalStateException raised when problem reporting is not enabled comes from the
	// factory call.
	return APIFactory.getErrorQueue();
    }

    /**
     * Check error queue.
     * 
     * @return object describing an error or <code>null</code> if no error
     *         has occurred
     */
    public abstract ErrorQueueEntry poll();

    /**
     * Wait for error.
     * 
     * @param timeoutMillis
     *                wait time in milliseconds (<code>0</code> or any
     *                negative value (but not {@link Long#MIN_VALUE}) for
     *                indefinite wait)
     * 
     * @return object describing an error, or <code>null</code> if no error
     *         has been reported within the given time limit
     * 
     * @throws IllegalArgumentException
     *                 if <code>timeoutMills</code> is {@link Long#MIN_VALUE}
     * @throws InterruptedException
     *                 if the current thread was interrupted
     */
    public abstract ErrorQueueEntry remove(long timeoutMillis)
	    throws IllegalArgumentException, InterruptedException;

    /**
     * Wait indefinitely for the next error.
     * 
     * @return object describing the next error
     * 
     * @throws InterruptedException
     *                 if the current thread was interrupted
     */
    public ErrorQueueEntry remove() throws InterruptedException {
	// 0 means an indefinite wait under the remove(long) contract. Long.MIN_VALUE is rejected, but
	// 0 is not.
	return remove(0l);
    }

    /**
     * Protected constructor to avoid object instantiations.
     */
    protected ErrorQueue() {/* static only */
    }

}
