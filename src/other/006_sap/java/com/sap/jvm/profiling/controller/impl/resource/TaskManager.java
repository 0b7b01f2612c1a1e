package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.tracing.Trace;

import java.util.LinkedList;
import java.util.List;

/**
 * A single worker thread, started in the constructor, runs the tasks in the order they were added.
 */
public final class TaskManager
{
	private List<Task> taskQueue = new LinkedList<Task>();
	private volatile boolean stop = false;
	
	private ResourceManagerWorkerThread workerThread;
	
	public TaskManager()
	{
		workerThread = new ResourceManagerWorkerThread();
		workerThread.start();
	}
	
	/**
	 * The task will be added to the queue and then executed by a separate worker thread.
	 */
	public void add(Task task)
	{
		synchronized(taskQueue)
		{
			taskQueue.add(task);
			if(!stop)
			{
				workerThread.idle = false;
			}
			taskQueue.notify();
		}
	}
	
	/**
	 * Waits until the worker thread is idle.
	 * Can be used to wait for the finish of all tasks from the queue.
	 */
	public void waitForFinish()
	{
		synchronized(workerThread)
		{
			// idle is guarded by the worker's monitor. Interrupts are swallowed, and waiting
			// resumes.
			while(!workerThread.idle) // wait for all tasks
			{
				try
				{
					workerThread.wait();
				}
				catch(InterruptedException iex) {}
			}
		}
	}
	
	/**
	 * Stops further executing of the tasks in the queue.
	 */
	public void stop()
	{
		// The flag is set before notifying, so a waking worker sees it; tasks still queued are
		// never run.
		stop = true;
		
		synchronized(taskQueue)
		{
			taskQueue.notify();
		}
		
		try
		{
			// Waits for any running task to finish.
			workerThread.join();
		}
		catch(InterruptedException ex)
		{
			Trace.error("Unexpected interrupted exception during shutdown.", ex);
		}
	}
	
	private class ResourceManagerWorkerThread extends Thread
	{
		volatile boolean idle = true;
		
		public ResourceManagerWorkerThread()
		{
			super("ResourceManagerWorkerThread");
		}
		
		@Override
		public void run()
		{
			while(!stop)
			{
				Task task = null;
				
				// get from queue
				synchronized(taskQueue)
				{
					// The queue lock is taken before the worker's monitor, and waitForFinish only
					// takes the latter.
					if(taskQueue.isEmpty())
					{
						// there is nothing more to do for this thread
						synchronized(this)
						{
							idle = true;
							notifyAll();
						}

						// wait for new tasks
						try
						{
							taskQueue.wait();
						}
						catch(InterruptedException ex)
						{
							Trace.error("Unexpected interrupted exception during task execution.", ex);
						}
					}
					else
					{
						// we have tasks - set to not idle
						idle = false;
						
						task = taskQueue.remove(0);
					}
				}
				
				// The task runs outside the queue lock, so add is not blocked meanwhile.
				try
				{
					if(task != null)
					{
						task.run();
					}
				}
				catch(Throwable ex)
				{
					// this will prevent the worker thread from dying
					Trace.error("Error occurred during task execution.", ex);
				}
			}
			
			// On exit waiters are signalled, so waitForFinish returns after stop.
			synchronized(taskQueue)
			{
				synchronized(this)
				{
					idle = true;
					notifyAll();
				}
			}
		}
	}
}
