package com.sap.jvm.util.concurrent;

import com.sap.jvm.tracing.Trace;

import java.util.concurrent.BlockingQueue;

/**
 * Helpers for blocking queues.
 */
public class QueueHelper {

	/**
	 * Convenience method to put an element into a blocking queue and ignore InterruptedExceptions
	 */
	public static <E> void put(final BlockingQueue<E> queue, final E element) {
		// Don't let InterruptedException stop us from pushing stuff through
		boolean success = false;
		// Retries until put succeeds, so the method only returns once the element is in the queue.
		while (!success) {
			try {
				queue.put(element);
				success = true;
			} catch (final InterruptedException e) {
				Trace.warn(e, "Interrupted during put to queue");
			}
		}
	}

}
