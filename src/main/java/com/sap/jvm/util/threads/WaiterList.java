package com.sap.jvm.util.threads;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements a list of waiters. All operations that are added to the list are
 * independent from each other and are processed in parallel independent from
 * the order in which they have been added to the list.
 * 
 * @param <T> The return type of the operation.
 */
public final class WaiterList<T> implements Iterable<RunWaiter<T>> {

	/**
	 * Unlike ResultList, neither add nor iteration waits; callers wait on each waiter.
	 */
	private final ArrayList<RunWaiter<T>> list = new ArrayList<RunWaiter<T>>();

	/**
	 * Adds a pre-fabricated waiter. The waiter might not be finished when
	 * added to this list.
	 * 
	 * @param waiter The non defined waiter.
	 */
	public void add(final RunWaiter<T> waiter) {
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

	@Override
	public Iterator<RunWaiter<T>> iterator() {
		// Iterates the live list; adding during iteration throws ConcurrentModificationException.
		return list.iterator();
	}

}
