/*
 * Runs submitted work on a shared pool of daemon threads and lets a caller wait until all of it
 * has finished. Background tasks are submitted without waiting, and their futures are kept in one
 * list. Foreground tasks run one at a time, each caller blocking until its own task is done, and
 * their futures are kept in a second list. Each list is guarded by its own monitor, and a
 * foreground task that asks for more foreground work runs that work inline.
 */
package com.sap.jvm.profiling.presentation;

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

public class BatchTaskManager implements TaskManager {
	/**
	 * Shared by every instance. With no core threads and a SynchronousQueue, each submit goes to
	 * an idle thread or starts a new one, and idle threads end after one second.
	 */
	private static final ExecutorService threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}
	});
	private Thread currentForegroundThread;
	private final LinkedList<Future<?>> backgroundTasks;
	private final LinkedList<Future<?>> foregroundTasks;
	
	public BatchTaskManager() {
		backgroundTasks = new LinkedList<Future<?>>();
		foregroundTasks = new LinkedList<Future<?>>();
	}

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
	public void performForegroundTask(final Runnable runnable) {
		if (currentForegroundThread == Thread.currentThread()) {
			// a nested call from within the running foreground task is executed directly
			runnable.run();
			return;
		}
		
		Future<?> future = null;
		
		try {
			while (true) {
				synchronized(foregroundTasks) {
					// Only one foreground future is in the list at a time, so a second caller
					// waits here until the finally block of the running call removes it and
					// notifies.
					if (foregroundTasks.isEmpty()) {
						future = threadPool.submit(new Runnable() {

							@Override
							public void run() {
								try {
									// Without this marker a nested call would wait for the list to
									// empty while its own future is still in it, and it would
									// never return.
									currentForegroundThread = Thread.currentThread();
									runnable.run();
									currentForegroundThread = null;
								}
								catch (Throwable t) {
									currentForegroundThread = null;
									Trace.error("Foreground task failed", t);
								}
							}
						});
						foregroundTasks.add(future);
						break;
					}
				
					try {
						foregroundTasks.wait();
					} catch (InterruptedException e) {
						Trace.error("Foreground task was interrupted", e);
					}
				}
			}
			
    		// Blocks outside the lock. The wrapper catches every Throwable, so a failing task is
    		// traced rather than reported here.
    		future.get();  
		} catch (InterruptedException e) {
    		e.printStackTrace();
    		awaitUninterruptibly(future);
    	} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
	    	synchronized (foregroundTasks) {
				foregroundTasks.remove(future);
				foregroundTasks.notifyAll();	
	    	}
		}
	}

	/**
	 * Called after an interrupt: keeps waiting until the task finishes, then sets the interrupt
	 * flag again so the caller still sees it.
	 */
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
	 * Loops because a finished task may have queued new ones. The final check holds both locks,
	 * background before foreground, and this is the only place they are taken together.
	 */
	public void waitForTasks() {
		do {
			waitForTasks(backgroundTasks);
			waitForTasks(foregroundTasks);
			
			synchronized(backgroundTasks) {
				synchronized(foregroundTasks) {
					if (backgroundTasks.isEmpty() && foregroundTasks.isEmpty()) {
						return;
					}
				}
			}
		} while (true);
	}
	
	/**
	 * Waits on a snapshot so the lock is not held during get(); tasks can keep adding to the list
	 * meanwhile. Only futures that completed, normally or with an exception, are removed, matched
	 * by identity.
	 */
	private static void waitForTasks(LinkedList<Future<?>> taskList) {
		ArrayList<Future<?>> tasksCopy;
		
		synchronized(taskList) {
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
    	
    	synchronized(taskList) {
	    	for (Iterator<Future<?>> futureIterator=taskList.iterator(); futureIterator.hasNext();) {
	    		if (futureHashSet.contains(futureIterator.next())) {
	    			futureIterator.remove();
	    		}    
	    	}
    	}
	}
}
