package com.sap.jvm.util.threads;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents the results of a Iterator and ThreadRunner.
 *  
 * @param <T>
 */
public final class ResultList<T> implements Iterable<T>{
  
  /**
   * Waiters are kept in add order; each task is already running when it is added.
   */
  private final ArrayList<RunWaiter<T>> list = new ArrayList<RunWaiter<T>>();
  
  /**
   * This method executes the run method in case the {@link VoidRunnable} in a new
   * ThreadPool Thread. Please make sure to use this command in a try-catch block with
   * an immediate {@link ResultList#getThrowable()} call ideally in a finally block.
   * 
   *  <pre>
   *  ResultList&lt;Void&gt; result = new ResultList&lt;Void&gt;();
   *  try{
   *    result.add(new VoidRunnable&lt;Void&gt;(){
   *    public Void run(){
   *      ...
   *    }});
   *  }finally{
   *     Throwable t = result.getThrowable();
   *     if (t != null) {...}
   *  }
   *  </pre>
   * 
   * @param runnable the runner 
   */
  public void add(VoidRunnable<T> runnable){
    ThreadRunner<T> runner = new ThreadRunner<T>();
    add(runner.run(runnable));
  }

  /**
   * This method executes the run method in case the {@link IntRunnable} in a new
   * ThreadPool Thread. Please make sure to use this command in a try-catch block with
   * an immediate {@link ResultList#getThrowable()} call ideally in a finally block.
   * 
   *  <pre>
   *  ResultList&lt;Void&gt; result = new ResultList&lt;Void&gt;();
   *  try{
   *    result.add(5, new IntRunnable&lt;Void&gt;(){
   *    public Void run(int i){
   *      ...
   *    }});
   *  }finally{
   *     Throwable t = result.getThrowable();
   *     if (t != null) {...}
   *  }
   *  </pre>
   * 
   * @param param the parameter to the run method
   * @param runnable the run method implementation
   */
  public void add(int param, IntRunnable<T> runnable){
    ThreadRunner<T> runner = new ThreadRunner<T>();
    add(runner.run(param, runnable));
  }

  /**
   * This method adds a RunWaiter to the results
   * 
   * @param waiter the RunWaiter
   */
  public void add(RunWaiter<T> waiter) {
    list.add(waiter);    
  }

  /**
   * Returns the RunWaiter for the specified index
   * 
   * @param index the specified index
   */
  public RunWaiter<T> get(int index) {
    return list.get(index);
  }
  
  /**
   * Returns the result for the specified index, it might be null if no result exists
   * 
   * @param index the specified index
   */
  public T getResult(int index) {
    RunWaiter<T> runWaiter = list.get(index);
    // Blocks until that task has finished; the result is null as well when the task threw.
    return runWaiter.getResult();
  }
  
  /** 
   * @see Iterable#iterator()
   */
  @Override
  public Iterator<T> iterator() {
    // Builds a snapshot by waiting on each task in order until all have finished; failed tasks
    // contribute null.
    ArrayList<T> result = new ArrayList<T>();
    for (RunWaiter<T> waiter : list){
    	result.add(waiter.getResult());
    }
    return result.iterator();
  }
  
  /**
   * Returns the size of the list
   */
  public int size(){
    return list.size();
  }

  /**
   * Returns the thrown exception if any, null otherwise
   */
  public Throwable getThrowable(){
      // Waits on tasks in list order and returns the first failure by position, not the earliest
      // in time. Tasks after it are not waited on. When none failed, every task has finished by
      // the time this returns.
      for (RunWaiter<T> waiter : list){
        Throwable result = waiter.getThrowable();
        if (result != null){
          return result;
        }
      }
      return null;
  }
}
