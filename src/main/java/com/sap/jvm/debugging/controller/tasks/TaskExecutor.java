package com.sap.jvm.debugging.controller.tasks;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An executor for tasks put into a queue. The tasks should internally
 * process exceptions as much as possible, any exceptions that escape are
 * only traced and then ignored.
 */
public class TaskExecutor implements Runnable {

  /** Polling period in MilliSeconds to check the queue of tasks for new Tasks. */
  public final static long POLLING_PERIOD_MS = 500;
  
  /** Queue of tasks. */
  private final BlockingQueue<Runnable> taskQueue;
  
  /** Shuts down the executor. */
  private volatile boolean closed = false;
  
  /** Indicates the executor has stopped. */
  private volatile boolean finished = false;
  
  /** Number of tasks executed so far. */
  private volatile long tasksExecuted = 0;
  
  /** Tracer. */
  private final Tracer tracer;
  
  /**
   * Constructor.
   * @param taskQueue queue with tasks to execute
   * @param traceContext tracer context
   */
  public TaskExecutor(final BlockingQueue<Runnable> taskQueue, final Object traceContext) {
    
    this.taskQueue = taskQueue;
    this.tracer = Trace.get("com.sap.jvm.debugging.controller.tasks.executor", traceContext);
    
  }
  
  /**
   * Waits for new tasks to process and processes them in FIFO order.
   */
  @Override
  public void run() {
    
    try {
      
      tracer.debug("Executor: Waiting for new task...");
      
      while (!closed) {
	
	Runnable task = null;

	try {
	  
	  // The timed poll returns at least every 500 ms, so a stop() is noticed within one polling
	  // period once the current task has returned.
	  task = taskQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
	  
	  if (task != null) {
	    
	    tracer.debug("Executor: Received new task, executing it...");
	    
	    task.run();
	    
	    tracer.debug("Executor: Waiting for new task...");
	    
	  }
	  
	} catch (final Throwable t) {
	  
	  // A null task means the poll itself failed, for example by interruption; the loop goes on in
	  // either case.
	  if (task == null) {
	    tracer.warn(t, "Exception while polling task queue");
	  } else {
	    tracer.warn(t, "Exception while executing task: " + task);
	  }
	  
	  tracer.debug("Executor: Waiting for new task...");

	} finally {
	  
	  if (task != null) {
	    // Counted in finally, so a task that threw still counts as executed.
	    tasksExecuted++;
	  }
	  
	}
	
      }
      
    } finally {
      
      tracer.debug("Executor: Stopped.");

      // Set in finally so that isFinished() reports true however run() ends.
      finished = true;
      
    }
    
  }
  
  /**
   * Shuts the task executor down.
   */
  public void stop() {
    
    tracer.debug("Executor: Stopping...");
    
    // This does not interrupt the executor thread, and tasks still queued when the loop sees the
    // flag are never run.
    closed = true;
    
  }
  
  /**
   * @return Number of tasks executed so far
   */
  public long getNrOfTasksExecuted() {
    return tasksExecuted;
  }

  /**
   * @return true if the task executor has stopped
   */
  public boolean isFinished() {
    return finished;
  }

}
