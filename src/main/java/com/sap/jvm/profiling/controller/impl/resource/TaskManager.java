package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.tracing.Trace;

import java.util.LinkedList;
import java.util.List;

/**
 * Manager for tasks associated to a profiling session.
 */
public final class TaskManager {

  /**
   * Queue of tasks.
   */
  private List<Task> taskQueue;
  
  /**
   * Flag indicating whether task manager has been stopped.
   */
  private volatile boolean stop = false;

  /**
   * Reference to worker thread.
   */
  private ResourceManagerWorkerThread workerThread;

  /**
   * Constructs new TaskManager object.
   */
  public TaskManager() {
    taskQueue = new LinkedList<Task>();
    workerThread = new ResourceManagerWorkerThread();
    workerThread.start();
  }

  /**
   * Adds new task to task queue. 
   * @param task task
   */
  public void add(Task task) {
    synchronized (taskQueue) {
      taskQueue.add(task);
      if (!stop) {
        // The worker has work pending from now on, even before it has taken the task.
        workerThread.idle = false;
      }
      // A single worker waits on this lock, so notify rather than notifyAll is enough.
      taskQueue.notify();
    }
  }
  
  /**
   * Waits until all currently started tasks have been finished.
   */
  public void waitForFinish() {
    synchronized(workerThread) {
      while (!workerThread.idle) {
        try {
          // Interrupts are ignored and the loop re-checks idle, so this returns only once the
          // worker has reported idle.
          workerThread.wait();
        } catch (InterruptedException e) {
          // ignore
        }
      }      
    }
  }
  
  /**
   * Stops the task manager.
   */
  public void stop() {
    // The flag is set before the notify, and the worker tests it under the same lock, so the
    // worker either sees it or is woken. Tasks still queued at that point are not run.
    stop = true;
    synchronized (taskQueue) {
      taskQueue.notify();
    }
    try {
      workerThread.join();
    } catch (InterruptedException ex) {
      Trace.error(ex, "Unexpected interrupted exception during shutdown.");
    }
  }

  /**
   * Worker thread executing the queued tasks.
   */
  private class ResourceManagerWorkerThread extends Thread {

    /**
     * Flag indicating whether worker thread is idle, i.e., is currently not
     * executing a task.
     */
    volatile boolean idle = true;
    
    /**
     * Constructs ResourceManagerWorkerThread object.
     */
    public ResourceManagerWorkerThread() {
      super("ResourceManagerWorkerThread");
    }

    /**
     * Implements endless loop, in which worker thread will pick up tasks
     * from task queue for being executed sequentially.
     */
    public void run() {
      while (true) {
        Task task = null;
        synchronized (taskQueue) {
          if (stop) {
            break;
          }
          if (taskQueue.isEmpty()) {
            // The lock order is queue, then worker. waitForFinish holds only the worker lock, so
            // the two cannot deadlock.
            synchronized (this) {
              idle = true;
              // notify thread who is waiting for completion
              notifyAll();
            }
            try {
              // After waking, the loop starts over with no task and re-checks stop and the queue.
              // This also covers spurious wakeups.
              taskQueue.wait();
            } catch (InterruptedException ex) {
              Trace.error(ex, "Unexpected interrupted exception during task execution.");
            }
          } else {
            idle = false;
            task = taskQueue.remove(0);
          }
        }
        // The task runs outside the queue lock, so add() is not blocked. Throwable is caught so
        // that a failing task does not end the thread.
        try {
          if (task != null) {
            task.run();
          }
        } catch (Throwable ex) {
          Trace.error(ex, "Error occurred during task execution.");
        }
      }
      // Releases waitForFinish callers once the loop has ended.
      synchronized (this) {
        idle = true;
        // notify thread who is waiting for completion
        notifyAll();
      }
    }
  }
}
