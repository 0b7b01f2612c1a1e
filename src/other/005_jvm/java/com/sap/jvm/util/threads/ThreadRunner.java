package com.sap.jvm.util.threads;

import com.sap.jvm.tracing.Trace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Executes runnables in daemon threads of a shared thread pool and
 * returns a {@link RunWaiter} to wait for their result.
 */
public final class ThreadRunner<T> {
  
  private static AtomicLong id = new AtomicLong();

  /**
   * With no core threads and a SynchronousQueue, each submit goes to an idle thread or a new one
   * and never waits in a queue. The thread count has no bound. Idle threads end after 5 seconds.
   */
  private static final ExecutorService executerService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
          5L, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(),
          new ThreadFactory(){
              public Thread newThread(Runnable r) {
                // Numbering starts at 1 because addAndGet returns the incremented value.
                Thread t = new Thread(r, "Profiling Thread " + id.addAndGet(1));
                // Daemon threads do not keep the JVM alive.
                t.setDaemon(true);
                return t;
              }});

  /** 
   * This method executes the run method in case the {@link Runnable} in a new
   * ThreadPool Thread. Please make sure to use this command in a try-catch block with
   * an immediate {@link RunWaiter#getThrowable()} call ideally in a finally block.
   * 
   *  <pre>
   *  RunWaiter&lt;Void&gt; waiter = ThreadRunner.run(runnable);
   *  try{
   *      ...
   *  }finally{
   *     Throwable t = waiter.getThrowable();
   *     if (t != null) {...};
   *  }
   *  </pre>
   * 
   * @param runnable the run method implementation
   */
  public static RunWaiter<Void> run(final Runnable runnable) {
    // Wraps a plain Runnable, so the result is always null; exceptions still reach the waiter.
    return new ThreadRunner<Void>().run(new VoidRunnable<Void>(){
          public Void run() throws Throwable{
              runnable.run();
              return null;
          }
    });
  }
  
  
  /**
   * Returns no waiter: a Throwable is logged and never passed to the caller.
   */
  public static void runAndLog(final Runnable runnable) {
    new ThreadRunner<Void>().run(new VoidRunnable<Void>(){
        public Void run(){
          try{
            runnable.run();
          }catch(Throwable t){
            Trace.error(t, "Expception occured");
          }
          return null;
        }
  });
}

  
  public ThreadRunner() {
      // nothing to do
  }  
  
  /** 
   * This method executes the run method in case the {@link VoidRunnable} in a new
   * ThreadPool Thread. Please make sure to use this command in a try-catch block with
   * an immediate {@link RunWaiter#getThrowable()} call ideally in a finally block.
   * 
   *  <pre>
   *  ThreadRunner&lt;Void&gt; runner = new ThreadRunner&lt;Void&gt;();
   *  RunWaiter&lt;Void&gt; waiter = runner.run(new VoidRunnable&lt;Void&gt;(){
   *    public Void run(){
   *      ...
   *    }});
   *  try{
   *      ...
   *  }finally{
   *     Throwable t = waiter.getThrowable();
   *     if (t != null) {...}
   *  }
   *  </pre>
   * 
   * @param runnable the run method implementation
   * @return the runner to get the status and the possible exception or an error
   */
  public RunWaiter<T> run(VoidRunnable<T> runnable) {
    RunWaiter<T> waiter = new RunWaiter<T>();
    // The task starts asynchronously, and the waiter is returned at once.
    executerService.submit(new WaiterRunner<T>(waiter, runnable));
    return waiter;
  }
  
  /** 
   * This method executes the run method in case the {@link IntRunnable} in a new
   * ThreadPool Thread. Please make sure to use this command in a try-catch block with
   * an immediate {@link RunWaiter#getThrowable()} call ideally in a finally block.
   * <pre>
   *  ThreadRunner&lt;Void&gt; runner = new ThreadRunner&lt;Void&gt;();
   *  RunWaiter&lt;Void&gt; waiter = runner.run(5, new IntRunnable&lt;Void&gt;(){
   *    public Void run(int param){
   *      ...
   *    }});
   *  try{
   *      ...
   *  }finally{
   *    Throwable t = waiter.getThrowable();
   *    if (t != null) {...}
   *  }
   * </pre>
   * 
   * @param param the parameter to the run method
   * @param runnable the run method implementation
   * @return the runner to get the status and the possible exception or an error
   */
  public RunWaiter<T> run(int param, IntRunnable<T> runnable) {
    RunWaiter<T> waiter = new RunWaiter<T>();
    executerService.submit(new WaiterRunnerInt<T>(waiter, runnable, param));
    return waiter;
  }

  private static class WaiterRunner<T> implements Runnable {
      private RunWaiter<T> waiter;
      private VoidRunnable<T> runnable;
      
      WaiterRunner(RunWaiter<T> waiter, VoidRunnable<T> runnable){
          this.waiter = waiter;
          this.runnable = runnable;
      }
      
      public void run(){
          try{
          	// The thread is set before the interrupted check. An interrupt() before this point is
          	// caught by the flag check; one after it also interrupts this thread.
          	waiter.setThread(Thread.currentThread());
            // If interrupted before start, the task is skipped and the waiter finishes with a null
            // result and no throwable.
            waiter.finish(null, waiter.wasInterrupted() ? null : runnable.run());
          } catch (Throwable t){
              // Any Throwable, Errors included, finishes the waiter, so waiting callers are not
              // left blocked.
              waiter.finish(t, null);
          }
      }
      
  }

  private static class WaiterRunnerInt<T> implements Runnable {
      private int param;
      private RunWaiter<T> waiter;
      private IntRunnable<T> runnable;
      
      WaiterRunnerInt(RunWaiter<T> waiter, IntRunnable<T> runnable, int param){
          this.waiter = waiter;
          this.runnable = runnable;
          this.param = param;
      }
      
      public void run(){
          try{
          	waiter.setThread(Thread.currentThread());
            // Same as WaiterRunner.run, with param handed to the task.
            waiter.finish(null, waiter.wasInterrupted() ? null :  runnable.run(param));
          } catch (Throwable t){
              waiter.finish(t, null);
          }
      }
      
  }
  
}
