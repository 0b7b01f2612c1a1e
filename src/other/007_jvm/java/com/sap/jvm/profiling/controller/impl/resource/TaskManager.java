package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.tracing.Trace;

import java.util.LinkedList;
import java.util.List;

/**
 * Class handling a task queue. All elements added to the task queue are executed in a background thread.
 */
public final class TaskManager {

	private List<Task> taskQueue;
	private volatile boolean stop = false;
	private ResourceManagerWorkerThread workerThread;

	/**
	 * Thread class for task execution.
	 */
	private class ResourceManagerWorkerThread extends Thread {

		/**
		 * Constructor.
		 */
		public ResourceManagerWorkerThread() {
			super("ResourceManagerWorkerThread");
		}

		@Override
		public void run() {
			// After a wait returns, the loop re-checks stop and the queue, which also covers
			// spurious wakeups.
			while (!stop) {
				Task task = null;
				synchronized (taskQueue) {
					if (taskQueue.isEmpty() == true) {
						try {
							if (!stop) {
								taskQueue.wait();
							}
						} catch (InterruptedException ex) {
							Trace.error("Unexpected interrupted exception during task execution.", ex);
						}
					} else {
						task = taskQueue.remove(0);
					}
				}
				
				// Tasks run outside the lock, so add is not blocked meanwhile. Any Throwable is
				// logged so one failing task does not end the worker.
				try {
					if (task != null) {
						task.run();
					}
				} catch (Throwable ex) {
					Trace.error("Error occurred during task execution.", ex);
				}
			}
		}
	}

	/**
	 * Default constructor.
	 */
	public TaskManager() {
		this.taskQueue = new LinkedList<Task>();
		this.workerThread = new ResourceManagerWorkerThread();
		this.workerThread.start();
	}

	/**
	 * Adds a task to the queue.
	 * 
	 * @param runnable Executable object.
	 */
	public void add(Task runnable) {
		synchronized (taskQueue) {
			taskQueue.add(runnable);
			taskQueue.notify();
		}
	}

	/**
	 * Stops task processing.
	 */
	public void stop() {
		// The flag is set before notifying, so the woken worker exits. Tasks still queued are
		// never run, and join waits for the current task.
		this.stop = true;
		synchronized (taskQueue) {
			taskQueue.notify();
		}
		
		try {
			workerThread.join();
		} catch (InterruptedException ex) {
			Trace.error("Unexpected interrupted exception during shutdown.", ex);
		}
	}
}
