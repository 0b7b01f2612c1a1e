package com.sap.jvm.util.threads;

import com.sap.jvm.tracing.Trace;

/**
 * Implements a run waiting operation to fetch the result synchroniously. Use
 * this class to convert asynchronious calls into synchron calls (this means to
 * wait).
 * 
 * @param <T> The return type of the operation.
 */
public final class RunWaiter<T> {

	/**
	 * These fields are set once, inside finish, under this object's monitor.
	 */
	private Throwable throwable;
	private T result;
	private boolean finished;

	/**
	 * Waits until the activity was finished.
	 * 
	 * @return true, The activity was finished without any exception, false if
	 *         any exception occured. You can always get the occured throwable
	 *         using the {@link #getThrowable()} method.
	 */
	public synchronized boolean waitOnFinish() {
		// The loop rechecks finished, so spurious wakeups do not end the wait.
		while (!finished) {
			try {
				wait();
			} catch (InterruptedException e) {
				Trace.warn("Thread waiter was interrupted.", e);
				// An interrupt completes the waiter with the InterruptedException. A later result
				// from the worker is then ignored.
				finish(e, null);
			}
		}

		return throwable == null;
	}

	/**
	 * Waits until the activity was finished.
	 * 
	 * @return true, The activity was finished without any exception, false if
	 *         any exception occured. You can always get the occured throwable
	 *         using the {@link #getThrowable()} method.
	 */
	public boolean success() {
		waitOnFinish();
		return throwable == null;
	}

	/**
	 * Gets the throwable that occured during the completion of the operation.
	 * 
	 * @return null, if no throwable occured, otherwise the throwable that was
	 *         thrown during operation.
	 */
	public Throwable getThrowable() {
		waitOnFinish();
		return throwable;
	}

	/**
	 * Gets the result of the completed operation.
	 * 
	 * @return The result.
	 */
	public T getResult() {
		waitOnFinish();
		return result;
	}

	/**
	 * Only the first call takes effect; later calls leave the result and throwable unchanged.
	 */
	synchronized void finish(final Throwable throwable, final T result) {
		if (finished) {
			return;
		}

		this.throwable = throwable;
		this.result = result;
		this.finished = true;
		// notifyAll, since several threads may be waiting on the same waiter.
		notifyAll();
	}

}
