package com.sap.jvm.debugging.controller.tasks;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Executor for tasks.
 */
public class TaskExecutor implements Runnable{

	/**
	 * Queue for the runnables.
	 */
	private final BlockingQueue<Runnable> taskQueue;
	
	/**
	 * If the executor has been closed.
	 */
	private volatile boolean closed = false;
	
	/**
	 * If the executor has finished.
	 */
	private volatile boolean finished = false;

	/**
	 * How many tasks have been executed.
	 */
	private volatile long tasksExecuted = 0;
	
	/**
	 * Logger.
	 */
	private final Tracer tracer;
	
	/**
	 * The polling period.
	 */
	public static final long POLLING_PERIOD_MS = 500;
	
	/**
	 * Constructor.
	 * 
	 * @param taskQueue the queue.
	 * @param declaringObject the object that will be used to declare the components for the logger.
	 */
	public TaskExecutor(final BlockingQueue<Runnable> taskQueue, final Object declaringObject) {
		this.taskQueue = taskQueue;
	    this.tracer = TracerFactory.get(declaringObject,"com.sap.jvm.debugging.controller.tasks.executor");
	}

	@Override
	public void run() {
		try {
			tracer.tr("Executor: Waiting for new task...");
			while (!this.closed) {
				Runnable pulledRunnable = null;
				try {
					// PollingPeriod - needed, otherwise the executor would never finish (blocking on queue)
					pulledRunnable = this.taskQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);				
					if (pulledRunnable != null) {
						tracer.tr("Executor: Received new task, executing it...");
						pulledRunnable.run();
						tracer.tr("Executor: Waiting for new task...");				
					}

				} catch (Throwable t2) {
		    		// A null task means poll itself threw, typically an interrupt; the loop goes
		    		// on, so interrupting this thread never ends run(), only stop() does.
		    		if (pulledRunnable == null) {
						tracer.warn("Exception while polling task queue",t2);
		    		}
		    		else {
		    			tracer.warn("Exception while executing task: %s",t2,pulledRunnable);
		    		}
		    		tracer.tr("Executor: Waiting for new task...");
				}
	    		finally {
	    			if (pulledRunnable != null) {
	    				// Counted even when the task threw. Only run() writes this field, so the
	    				// non-atomic increment has a single writer.
	    				this.tasksExecuted++;
	    			}
				}
			}
			
		} finally {
			tracer.tr("Executor: Stopped.");
			// Set in finally so isFinished() becomes true however run() exits.
			this.finished = true;
		}
    }
    
	/**
	 * Stops the executor's work.
	 */
	public void stop() {
	    this.tracer.tr("Executor: Stopping...");
		// Seen after the current task returns, or within POLLING_PERIOD_MS (500 ms) while idle;
		// tasks still queued are then not run.
		this.closed = true;
	}
	
	/**
	 * @return How many tasks have been executed.
	 */
	public long getNrOfTasksExecuted() {
		return this.tasksExecuted;
	}

	/**
	 * @return <code>true</code> if the executor has finished running.
	 */
	public boolean isFinished() {
	    return this.finished;
	}
}
