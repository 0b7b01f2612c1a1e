package com.sap.jvm.profiling.util.thread;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of RunWaiters of started executions whose results can be retrieved and iterated.
 */
public final class ResultList<T> implements Iterable<T> {
    private final ArrayList<RunWaiter<T>> list = new ArrayList<RunWaiter<T>>();

    /**
     * Each add starts the runnable on a pool thread at once. The list keeps add order, not
     * completion order.
     */
    public void add(VoidRunnable<T> runnable) {
        ThreadRunner<T> runner = new ThreadRunner<T>();
        add(runner.run(runnable));
    }
    
    public void add(int param, IntRunnable<T> runnable) {
        ThreadRunner<T> runner = new ThreadRunner<T>();
        add(runner.run(param, runnable));
    }
    
    public void add(RunWaiter<T> waiter) {
        list.add(waiter);
    }
    
    public RunWaiter<T> get(int index) {
        return list.get(index);
    }
    
    public T getResult(int index) {
        return list.get(index).getResult();
    }
    
    @Override
    public Iterator<T> iterator() {
        // Blocks until every run has finished. Results follow add order, and a failed run
        // contributes null.
        ArrayList<T> result = new ArrayList<T>();
        for(RunWaiter<T> waiter : list) {
            result.add(waiter.getResult());
        }
        return result.iterator();
    }
    
    public int size() {
        return list.size();
    }
    
    /**
     * Return one of the Throwables, if any.
     * @return one of the Throwables, null if no such exists
     */
    public Throwable getThrowable() {
        // Waits on each waiter in add order, so this returns the first failure by add order and
        // only after all earlier runs have finished.
        for(RunWaiter<T> waiter : list) {
            Throwable result = waiter.getThrowable();
            if(result != null) {
                return result;
            }
        }
        return null;
    }
}
