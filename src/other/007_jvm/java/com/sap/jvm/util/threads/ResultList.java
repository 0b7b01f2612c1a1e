package com.sap.jvm.util.threads;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a list of runtime results. Use this class to execute blocking
 * commands in parallel.
 * 
 * @param <T> The return type of all added operations.
 */
public final class ResultList<T> implements Iterable<T> {

	private final ArrayList<RunWaiter<T>> list = new ArrayList<RunWaiter<T>>();

	/**
	 * Adds a new void runner operation to the list. This will be executed
	 * asynchroniously until one thread of the pool is ready to work off. The
	 * method does not block.
	 * 
	 * @param runnable The runnable to be executed.
	 */
	public void add(final VoidRunnable<T> runnable) {
		// ThreadRunner keeps no instance state; all runners share one static pool.
		final ThreadRunner<T> runner = new ThreadRunner<T>();
		// Returns at once; the operation starts on a pool thread.
		add(runner.run(runnable));
	}

	/**
	 * Adds a new int runner operation to the list. This will be executed
	 * asynchroniously until one thread of the pool is ready to work off. The
	 * method does not block.
	 * 
	 * @param runnable The runnable to be executed.
	 */
	public void add(final int param, final IntRunnable<T> runnable) {
		final ThreadRunner<T> runner = new ThreadRunner<T>();
		add(runner.run(param, runnable));
	}

	/**
	 * Adds a Run your self. Do not use this method if you do not know what this
	 * means.
	 * 
	 * @param waiter The waiter that is finished at any time (synchroniously or
	 *            asynchroniously).
	 */
	public void add(final RunWaiter<T> waiter) {
		// The list is unsynchronized, so adds must come from one thread at a time.
		list.add(waiter);
	}

	/**
	 * Gets a run waiter at a concrete index.
	 * 
	 * @param index The lookup index that should be resolved.
	 * @return The lookup runwaiter.
	 */
	public RunWaiter<T> get(final int index) {
		return list.get(index);
	}

	/**
	 * Gets the result at a concrete index. This function waits, if the operation
	 * is not yet finished.
	 * 
	 * @param index The lookup index that should be resolved.
	 * @return The lookup result.
	 */
	public T getResult(final int index) {
		// Blocks until the operation ends; a failed operation yields null.
		return list.get(index).getResult();
	}

	@Override
	public Iterator<T> iterator() {
		// Waits for every operation in the order added before iterating; failed ones contribute
		// null. Operations added later are not seen.
		final ArrayList<T> result = new ArrayList<T>();
		for (RunWaiter<T> waiter : list) {
			result.add(waiter.getResult());
		}
		return result.iterator();
	}

	/**
	 * @return The current size of work operations.
	 */
	public int size() {
		return list.size();
	}

	/**
	 * Waits for the operations in the order they were added until one of them
	 * has failed. Call this method, if you are not sure, if any of the added
	 * operations threw exceotions or if you do not know the result yet.
	 * 
	 * @return null, if no exception was thrown by any operation. The first thown
	 *         exception if any of the operations has been failed.
	 */
	public Throwable getThrowable() {
		// Waits in the order added, so a slow early operation delays the report of a later
		// failure. The first failure by list position wins, not the first in time.
		for (RunWaiter<T> waiter : list) {
			final Throwable result = waiter.getThrowable();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

}
