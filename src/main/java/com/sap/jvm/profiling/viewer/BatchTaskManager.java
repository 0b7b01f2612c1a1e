package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.IdentityHashSet;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes background and foreground tasks on a shared pool of daemon threads; foreground tasks
 * are executed one at a time.
 */
public class BatchTaskManager implements TaskManager {
  /**
   * Core size 0 with a SynchronousQueue means every submit hands off to an idle thread or starts a
   * new one, so tasks never queue. Idle threads exit after one second, and daemon threads do not
   * keep the JVM alive.
   */
  private static final ExecutorService threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
      1L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r);
      thread.setDaemon(true);
      return thread;
    }
  });
  
  private Thread currentForegroundThread;
  
  private final LinkedList<Future<?>> backgroundTasks = new LinkedList<Future<?>>();
  private final LinkedList<Future<?>> foregroundTasks = new LinkedList<Future<?>>();
  
  /**
   * @return a new progress reporter for the creation of a node.
   */
  public ProgressReporter getNodeCreationProgressReporter() {
    return new ProgressReporter();
  }

  /**
   * @return a new progress reporter for the creation of a root.
   */
  public ProgressReporter getRootCreationProgressReporter() {
    return new ProgressReporter();
  }
  
  /**
   * Queues the task to be executed in the background.
   * @param runnable - the task to perform.
   */
  public void performBackgroundTask(Runnable runnable) {
    synchronized (this.backgroundTasks) {
      this.backgroundTasks.add(BatchTaskManager.threadPool.submit(runnable));
    }
  }

  public void performForegroundTask(final Runnable runnable) {
    Future<?> future = null;
    try {
      while (true) {
        
        synchronized (this.foregroundTasks) {
          // Runs a nested call inline on the foreground worker thread. Waiting instead would
          // deadlock, because the outer task's future stays in the list until that task returns.
          if (this.currentForegroundThread == Thread.currentThread()) {
            // Nested call from within a running foreground task.
            runnable.run();
            break;
          } else {
            // At most one foreground future is in the list at a time. Other callers wait here
            // until the finally block removes it and notifies. After an interrupt, the loop checks
            // again.
            if (!this.foregroundTasks.isEmpty()) {
              try {
                this.foregroundTasks.wait();
              } catch (InterruptedException e) {
                Trace.error("Foreground task was interrupted", e);
              }
            } else {
              final Runnable runnable2 = runnable;
              
              future = BatchTaskManager.threadPool.submit(new Runnable() {
                public void run() {
                  try {
                    BatchTaskManager.this.currentForegroundThread = Thread.currentThread();
                    runnable2.run();
                    BatchTaskManager.this.currentForegroundThread = null;
                  } catch (Throwable t) {
                    BatchTaskManager.this.currentForegroundThread = null;
                    Trace.error("Foreground task failed", t);
                  }
                }
              });
              
              this.foregroundTasks.add(future);
            }
          }
          
          // A null future means this caller only waited, so it goes around again and rechecks
          // under the lock.
          if (future == null) {
            continue;
          }
        }
        
        try {
          // Blocks outside the lock, so other callers can still enter the lock and wait on it.
          future.get();
          break;
        } catch (InterruptedException e) {
          e.printStackTrace();
          BatchTaskManager.awaitUninterruptibly(future);
        } catch (ExecutionException e) {
          e.printStackTrace();
        }
        break;
      }
    } finally {
      // Also runs for a nested call, where future is null and nothing is removed; waiters are
      // still woken.
      synchronized (this.foregroundTasks) {
        this.foregroundTasks.remove(future);
        this.foregroundTasks.notifyAll();
      }
    }
  }
  
  private static void awaitUninterruptibly(Future<?> future) {
    while (true) {
      try {
        future.get();
        break;
      } catch (InterruptedException e) {
        // keep waiting until the task has finished
      } catch (ExecutionException e) {
        e.printStackTrace();
        break;
      }
    }
    Thread.currentThread().interrupt();
  }

  /**
   * Blocks the current thread until all submitted tasks have been completed.
   */
  public void waitForTasks() {
    // Tasks may submit further tasks while this thread waits, so it repeats until both lists are
    // empty at the same moment.
    while (true) {
      BatchTaskManager.waitForTasks(this.backgroundTasks);
      BatchTaskManager.waitForTasks(this.foregroundTasks);
  
      // Lock order is backgroundTasks, then foregroundTasks.
      synchronized (this.backgroundTasks) {
        synchronized (this.foregroundTasks) {
          if (this.backgroundTasks.isEmpty() && this.foregroundTasks.isEmpty()) {
            break;
          }
        }
      }
    }
  }
  
  /**
   * Works on a copy so that get() never blocks while holding the list lock. Only futures that
   * completed, normally or with an exception, are collected, and only those are removed, matched
   * by identity.
   */
  private static void waitForTasks(LinkedList<Future<?>> taskList) {
    ArrayList<Future<?>> tasksCopy;

    synchronized (taskList) {
      tasksCopy = new ArrayList<Future<?>>(taskList);
    }
    
    IdentityHashSet futureHashSet = new IdentityHashSet();
    
    for (Future<?> future : tasksCopy) {
      try {
        future.get();
        futureHashSet.add(future);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
        futureHashSet.add(future);
      }
    }
    
    synchronized (taskList) {
      for (Iterator<Future<?>> it = taskList.iterator(); it.hasNext();) {
        if (futureHashSet.contains(it.next())) {
          it.remove();
        }
      }
    }
  }
}
