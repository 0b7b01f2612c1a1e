/*
 * Puts an element into a blocking queue and retries after each interrupt, which is logged as a
 * warning and swallowed, so the call returns only once the element is queued.
 */
package com.sap.jvm.util.concurrent;

import com.sap.jvm.tracing.Trace;

import java.util.concurrent.BlockingQueue;

public class QueueHelper {

	public static <E> void put(final BlockingQueue<E> queue, final E element) {
		boolean success = false;

		while (!success) {
			try {
				queue.put(element);
				success = true;
			} catch (final InterruptedException e) {
				Trace.warn("Interrupted during put to queue", e);
			}
		}
	}

}
