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
 * Background tasks run concurrently on the pool. Foreground tasks run one at a time while their
 * caller blocks. waitForTasks returns once both lists are empty.
 */
public class BatchTaskManager implements TaskManager {
    
    private static final ExecutorService threadPool;
    static {
        // Same pool configuration as ThreadRunner, with nothing queued and idle threads ending
        // after 1 second, but with unnamed threads.
        threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, //Thread pool without upper limit
                1, TimeUnit.SECONDS, //Thread keep alive time
                new SynchronousQueue<Runnable>(), //Queue type - simple since there is no upper limit
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }
    
    //Foreground tasks are run one at a time
    private Thread currentForegroundThread;
    /**
     * Each list is guarded by its own monitor. waitForTasks takes backgroundTasks before
     * foregroundTasks.
     */
    private final LinkedList<Future<?>> backgroundTasks = new LinkedList<Future<?>>();
    private final LinkedList<Future<?>> foregroundTasks = new LinkedList<Future<?>>();
    
    @Override
    public ProgressReporter getNodeCreationProgressReporter() {
        return new ProgressReporter();
    }
    
    @Override
    public ProgressReporter getRootCreationProgressReporter() {
        return new ProgressReporter();
    }
    
    @Override
    public void performBackgroundTask(Runnable runnable) {
        synchronized(backgroundTasks) {
            backgroundTasks.add(threadPool.submit(runnable));
        }
    }
    
    @Override
    public void performForegroundTask(Runnable runnable) {
        // A call made from inside the running foreground task runs inline.
        if(currentForegroundThread == Thread.currentThread()) {
            //Prevent any foreground Task to start another one in a different thread (waiting would cause deadlock)
            runnable.run();
            return;
        } else if(currentForegroundThread == null) {
            //No foreground task is running - execute directly
            runnable.run();
            return;
        }
        
        Future<?> future = null;
        try {
            while(true) {
                synchronized(foregroundTasks) {
                    // At most one foreground future is in the list. Other callers wait until it is
                    // removed in the finally block.
                    if(foregroundTasks.isEmpty()) {
                        //queue has to be empty, so no re-entrancy problems exist - just add task
                        future = threadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Set on the pool thread so that foreground calls made from
                                    // inside this task run inline.
                                    currentForegroundThread = Thread.currentThread();
                                    runnable.run();
                                    currentForegroundThread = null;
                                } catch (Throwable t) {
                                    currentForegroundThread = null;
                                    Trace.error("Foreground task failed", t);
                                }
                            }
                        });
                        foregroundTasks.add(future);
                        break;
                    } else {
                        try {
                            //wait for tasks to finish - synchronizing on foregroundTasks is ok, wait releases the monitor
                            foregroundTasks.wait();
                        } catch (InterruptedException e) {
                            // The interrupt is traced and the wait is retried, because the loop
                            // only exits once a task has been submitted.
                            Trace.error("Foreground task was interrupted", e);
                        }
                    }
                }
            }
            
            // The caller blocks until its foreground task completes. Failures are traced inside
            // the task.
            future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            awaitUninterruptibly(future);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // This runs even if get() fails, so the slot is always released. notifyAll wakes every
            // waiting caller, and only one of them finds the list empty.
            synchronized (foregroundTasks) {
                //remove from foregroundTasks list when done and release others 
                foregroundTasks.remove(future);
                foregroundTasks.notifyAll();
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
    
    @Override
    public void waitForTasks() {
        while(true) {
            // Loops because tasks may add further tasks while these waits run.
            waitForTasks(backgroundTasks);
            waitForTasks(foregroundTasks);
            
            //Check if all tasks (incl tasks created during execution) are done
            synchronized(backgroundTasks) {
                synchronized(foregroundTasks) {
                    if(backgroundTasks.isEmpty() && foregroundTasks.isEmpty()) {
                        return;
                    }
                }
            }
        }
    }
    
    
    private static void waitForTasks(LinkedList<Future<?>> taskList) {
        //Copy all tasks into a temporary list (so that the original list can be freed up)
        ArrayList<Future<?>> tasksCopy;
        synchronized(taskList) {
            // Copied under the lock so that get() blocks without holding the monitor, and running
            // tasks can still add entries.
            tasksCopy = new ArrayList<Future<?>>(taskList); 
        }
        
        //Wait for tasks in copy list
        final IdentityHashSet futureHashSet = new IdentityHashSet();
        for(Future<?> future : tasksCopy) {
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
        
        //Remove all waited tasks from list
        synchronized(taskList) {
            // Entries added during the wait are not in the set and remain for the next round.
            Iterator<Future<?>> it = taskList.iterator();
            while(it.hasNext()) {
                if(futureHashSet.contains(it.next())) {
                    it.remove();
                }
            }
        }
    }

}
