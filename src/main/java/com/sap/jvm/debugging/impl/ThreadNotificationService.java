package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.jdi.VMDisconnectedException;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks one at a time, in order, on a single daemon thread. A non-null task result is
 * passed to the listener.
 */
public final class ThreadNotificationService implements Runnable {
	
	/**
	 * Unbounded, so adding never waits for capacity.
	 */
	private final BlockingQueue<FutureTask<ThreadChanges>> queue = new LinkedBlockingQueue<FutureTask<ThreadChanges>>();
	private volatile boolean stopped=false;
	private final ThreadStateListener threadListener;
	private final Debugger debugger;
	private final Thread notificationThread;
	private final Tracer tracer;
	private static final long POLLING_PERIOD_MS = 500L; /* 0.5 sec */
	
	public ThreadNotificationService (ThreadStateListener threadStateListener, Debugger debugger, Object session, String sessionId) {
		this.threadListener = threadStateListener;
		this.debugger = debugger;
		this.tracer = Trace.get("com.sap.jvm.debugging.core.thread.notification", session);
		// Without a session id the thread name is just the prefix.
		String s = sessionId == null ? "" : sessionId;
		this.notificationThread = new Thread (this, "ThreadNotificationService" + s);
		this.notificationThread.setDaemon(true);
	}
	
	/**
	 * Start the ThreadNotificationService, running the given initial task before all
	 * tasks enqueued so far.
	 * @param initTask - snapshot of the current threads inside the callee VM
	 */
	public synchronized void start (Callable<ThreadChanges> initTask) {
		// since initTask has to be run at first we copy existing tasks from 
		// this.queue to a separate list, and add initTask at first to this.queue
		// and finally all elements from the list
		ArrayList<FutureTask<ThreadChanges>> tasks = new ArrayList<FutureTask<ThreadChanges>>();
		// Holding the same lock as add keeps new tasks from slipping in between the drain and the
		// re-add.
		this.queue.drainTo(tasks);
		this.queue.add(new FutureTask<ThreadChanges>(initTask));
		this.queue.addAll(tasks);
		// Thread.start() throws if called twice, so start may only be called once.
		this.notificationThread.start();
	}
	
	/**
	 * Try to handle one FutureTask (or wait up to {@value #POLLING_PERIOD_MS} milliseconds until one can be handled)
	 * The tasks represent events/requests which change the service's state, e.g. because a breakpoint request
	 * was added/removed/changed to a given VM.  
	 * 
	 * @return true if a task was handled, false if the the timeout hit without a task being available, or if the
	 * task generated an exception (in which case the exception was eaten and traced via {@link #tracer})
	 */
	private boolean handleTask ( ) {
		FutureTask<ThreadChanges> task = null;
		try {
			task = this.queue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
			if (task==null) return false;
			task.run();
			// The task has already run, so this does not block; a failure is rethrown as
			// ExecutionException.
			ThreadChanges changes  = task.get();
			if (changes==null) return false;
			this.threadListener.threadStateChanged(this.debugger, changes);
			return true;
		} catch (ExecutionException e) {
			Throwable t = e.getCause();
			// A disconnected VM ends the run loop. Any other failure is traced and the loop goes
			// on.
			if (t instanceof VMDisconnectedException) {
				this.stopped = true;
			} else {
				this.tracer.warn(t, "Exception while running task: " + task);
			}
		} catch (Exception e) {
			if (task==null) {
				this.tracer.warn(e, "Exception while waiting for task");
			} else {
				this.tracer.warn(e, "Exception while running task: " + task);
			}
		}
		return false;
	}

	/**
	 * Run until the service was stopped while handling all enqueued tasks.
	 * A disconnected VM stops the loop.
	 */
	public void run() {
		while (!this.stopped) {
			this.handleTask();
		}
		// Reached after stop() as well as after a disconnect.
		this.threadListener.vmDisconnected();
	}
	
	/**
	 * Stop the service, this makes the run loop return after the current task.
	 */
	public void stop ( ) {
		// Takes effect only after the current poll returns, up to POLLING_PERIOD_MS later.
		this.stopped = true;
	}
	
	public synchronized void add (FutureTask<ThreadChanges> task) {
		QueueHelper.put(this.queue, task);
	}
	
	public synchronized void add (Callable<ThreadChanges> task) {
		QueueHelper.put(this.queue, new FutureTask<ThreadChanges>(task));
	}

	/**
	 * The asserts in ThreadManager rely on this check.
	 */
	public boolean isInNotificationThread() {
		return Thread.currentThread() == this.notificationThread;
	}
}
