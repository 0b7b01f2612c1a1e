package com.sap.jvm.profiling.util.thread;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Waiter list implementation that has add, get and iterate functions like a simple ArrayList.
 */
public final class WaiterList<T> implements Iterable<RunWaiter<T>> {
    /**
     * Unlike ResultList, this only holds waiters. It starts nothing, and iterating does not block.
     */
    private final ArrayList<RunWaiter<T>> list = new ArrayList<RunWaiter<T>>();
    
    public void add(RunWaiter<T> waiter) {
        list.add(waiter);
    }
    
    public RunWaiter<T> get(int index) {
        return list.get(index);
    }
    
    @Override
    public Iterator<RunWaiter<T>> iterator() {
        // This is the live ArrayList iterator, so adding while iterating causes
        // ConcurrentModificationException.
        return list.iterator();
    }
}
