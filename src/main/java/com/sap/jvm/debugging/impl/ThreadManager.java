/*
 * Keeps a table of the debuggee VM's threads as handles keyed by unique id. Alongside it, it
 * tracks which of those threads count as running and which have a pending single-step request. JDI
 * events (VM start, thread start and death, breakpoints, step completion) are handled directly on
 * the notification thread. Public operations such as suspend, resume, step and listing are queued
 * as tasks onto that same thread, so each method that touches the three maps either asserts it
 * runs there or is queued there. Most paths end by rebuilding the handle table from the VM's
 * current thread list. The rebuild carries running state, stepping flags and breakpoint hits over
 * from the previous handles.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.impl.breakpoints.AbstractBreakpoint;
import com.sap.jvm.debugging.impl.types.ThreadHandleImpl;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.event.StepEvent;
import com.sap.jvm.jdi.event.ThreadDeathEvent;
import com.sap.jvm.jdi.event.ThreadStartEvent;
import com.sap.jvm.jdi.request.StepRequest;
import com.sap.jvm.jdi.request.ThreadDeathRequest;
import com.sap.jvm.jdi.request.ThreadStartRequest;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ThreadManager {
	/**
	 * Replaced wholesale on every update; a thread id only enters it through handleVmStart or a
	 * thread start event, never through an update.
	 */
	private final HashMap<Long,ThreadHandleImpl> threads;
	
	/** Holds the unique-ids of those threads which are running, i.e. not suspended in the vm or stopped at a break-point */
	private final HashSet<Long> runningThreads;
	/**
	 * At most one pending step request per thread id; an entry here is what canStep and abortStep
	 * treat as "stepping", and handleStepEvent asserts it exists.
	 */
	private final HashMap<Long, StepRequest> stepRequests;
	
	private final VirtualMachine vm;
	private final ThreadStartRequest startRequest;
	private final ThreadDeathRequest stopRequest;
	private final ThreadNotificationService notificationService;
	/**
	 * Set once the daemon field lookup has run, whether or not a field was found, so the lookup is
	 * never repeated.
	 */
	private volatile boolean daemonFieldInitialized = false;
	/**
	 * Stays null when the thread type has no boolean daemon field; isDaemonThread then answers
	 * false for every thread.
	 */
	private Field daemonField = null;
	private final Tracer tracer;
	private final ExpressionEvaluationManager expressionManager;
	private final DebuggerImpl debugger;
	
	/**
	 * The start and death requests are created and enabled here, so lifecycle events are delivered
	 * from construction on; the handlers below compare incoming events against these exact request
	 * objects.
	 */
	public ThreadManager (DebuggerImpl debugger, ThreadNotificationService notificationService, VirtualMachine vm, ExpressionEvaluationManager expressionManager, Object session) throws IOException {
		this.debugger = debugger;
		this.tracer = Trace.get("com.sap.jvm.debugging.impl.threadmanager", session);
		this.threads = new HashMap<Long, ThreadHandleImpl>();
		this.runningThreads = new HashSet<Long>();
		this.stepRequests = new HashMap<Long,StepRequest> ();
		this.notificationService = notificationService;
		this.vm = vm;
		this.expressionManager = expressionManager;
		this.startRequest = vm.eventRequestManager().createThreadStartRequest();
		this.stopRequest = vm.eventRequestManager().createThreadDeathRequest();
		// suspend only the event thread
		this.startRequest.setSuspendPolicy(1);
		this.stopRequest.setSuspendPolicy(1);
		this.startRequest.enable();
		this.stopRequest.enable();
	}
	
	public DebuggerImpl getDebugger() {
		return debugger;
	}
	
	public ExpressionEvaluationManager getExpressionManager() {
		return expressionManager;
	}
	
	/**
	 * Events raised by any other start request are traced and yield null. A fresh handle always
	 * replaces an existing entry, but the expression manager is told only when the id was not yet
	 * known.
	 */
	public ThreadHandle handleThreadStartEvent(ThreadStartEvent event) {
		assert this.notificationService.isInNotificationThread();
		if (event.request() != this.startRequest) {
			this.tracer.debug(( ) -> "Got thread start event for thread '"+event.thread().name() + "'@" + event.thread().uniqueID() + ", but had the wrong request.");
			return null;
		}
		ThreadHandleImpl threadHandle = new ThreadHandleImpl (this, event.thread(), true, null, false, false);
		boolean isNew = this.threads.put(threadHandle.getId(), threadHandle) == null;
		if (isNew) this.expressionManager.threadStarted(threadHandle.getId());
		this.tracer.debug(( ) -> "Got thread start event for thread '"+threadHandle.getName() + "'@" + threadHandle.getId() + " which is " + (isNew ? "new" : "old"));
		// The thread is recorded as running before the two resume calls, so later updates keep
		// treating it as running.
		this.runningThreads.add(threadHandle.getId());
		threadHandle.resumeByVmImpl();
		threadHandle.resumeImpl();
		return threadHandle;
	}
	
	/**
	 * Seeds the table with every thread alive at VM start, all marked running; the assert expects
	 * an empty table, so this is meant to run once before any start event is handled.
	 */
	public ThreadHandle[] handleVmStart( ) {
		assert this.notificationService.isInNotificationThread();
		for ( ThreadReference thread : this.vm.allThreads() ) {
			ThreadHandleImpl threadHandle = new ThreadHandleImpl (this, thread, true, null, false, false);
			assert !this.threads.containsKey(threadHandle.getId());
			this.threads.put(threadHandle.getId(), threadHandle);
			this.expressionManager.threadStarted(threadHandle.getId());
			this.runningThreads.add(threadHandle.getId());
		}
		if (this.tracer.getTraceLevel().debug()) {
			for ( ThreadHandleImpl threadHandle : this.threads.values() ) {
				this.tracer.debug(( ) -> "Got VM start event with thread '"+threadHandle.getName() + "'@" + threadHandle.getId());
			}
		}
		return this.threads.values().toArray(new ThreadHandle[this.threads.size()]);
	}
	
	/**
	 * Removes the id from both the table and the running set. The expression manager is told of
	 * the stop even when the thread was not known, and the returned handle is newly built rather
	 * than the stored one.
	 */
	public ThreadHandle handleThreadDeathEvent ( ThreadDeathEvent event ) {
		assert this.notificationService.isInNotificationThread();
		if (event.request() != this.stopRequest) {
			this.tracer.debug(( ) -> "Got thread stop event for thread '"+event.thread().name() + "'@" + event.thread().uniqueID() + ", but had the wrong request.");
			return null;
		}
		ThreadHandleImpl threadHandle = new ThreadHandleImpl (this, event.thread(), true, null, false, false);
		boolean wasPresent = this.threads.remove(threadHandle.getId())!=null;
		this.expressionManager.threadStopped(threadHandle.getId());
		this.tracer.debug(( ) -> "Got thread stop event for thread '"+threadHandle.getName() + "'@" + threadHandle.getId() + " which was " + (wasPresent ? "present" : "not present"));
		this.runningThreads.remove(threadHandle.getId());
		threadHandle.resumeByVmImpl();
		threadHandle.resumeImpl();
		return threadHandle;
	}
	
	/**
	 * breakpoints and threads are parallel lists: breakpoint i was hit by thread i, as
	 * updateAllThreadsImpl matches them by index. With suspend-all, every pending step is aborted
	 * and no thread stays running. Otherwise only the reporting threads lose their step and
	 * running state.
	 */
	public void handleBreakpoints(List<AbstractBreakpoint> breakpoints, List<ThreadReference> threads, Map<ThreadReference, ObjectReference> exceptionEvents, boolean allThreadsSuspended) {
		assert this.notificationService.isInNotificationThread();
		if (allThreadsSuspended) {
			for ( ThreadHandle thread : this.getAllThreadsInternal() ) {
				abortStep(thread, "Breakpoint With Suspsend All");
			} 
			this.runningThreads.clear();
		} else {
			for ( ThreadReference thread : threads ) {
				ThreadHandle handle = this.threads.get(thread.uniqueID());
				if (handle!=null) {
					abortStep(handle, "Breakpoint");
				}
				this.runningThreads.remove(thread.uniqueID());
			}
		}
		// -1 marks that no thread just finished a step.
		this.updateAllThreadsImpl(breakpoints, threads, exceptionEvents, -1);
	}
	
	/**
	 * The step request was created with a count filter of 1, so it fires once. It is dropped and
	 * disabled here, and its thread is passed to the update as the one whose step ended.
	 */
	public void handleStepEvent (StepEvent stepEvent) {
		assert this.notificationService.isInNotificationThread();
		assert this.stepRequests.containsKey(stepEvent.thread().uniqueID());
		this.stepRequests.remove(stepEvent.thread().uniqueID());
		stepEvent.request().disable();
		this.runningThreads.remove(stepEvent.thread().uniqueID());
		updateAllThreads(stepEvent.thread().uniqueID());
	}
	
	/** 
	 * Update the list of all known threads
	 */
	private void updateAllThreads(long stepEndedThread) {
		this.updateAllThreadsImpl(Collections.<AbstractBreakpoint>emptyList(), Collections.<ThreadReference>emptyList(), Collections.<ThreadReference, ObjectReference>emptyMap(), stepEndedThread);
	}
	
	/**
	 * Threads the VM reports but the table never held are skipped and traced, and table entries
	 * the VM no longer reports simply vanish. A thread stays running if it was running before, or
	 * becomes running when its new handle is not suspended.
	 */
	private void updateAllThreadsImpl(List<AbstractBreakpoint> breakpoints, List<ThreadReference> breakpointThreads, Map<ThreadReference, ObjectReference> exceptionEvents,  long stepEndedThreadId) {
		assert this.notificationService.isInNotificationThread();
		Map<Long, ThreadHandleImpl> oldThreads = new HashMap<Long, ThreadHandleImpl>(this.threads);
		// Only built when debug tracing is on, for the before/after diff at the end.
		Map<Long, ThreadHandle> copy = this.tracer.getTraceLevel().debug() ? new HashMap<Long, ThreadHandle>(this.threads) : null; 
		final Set<Long> oldRunningThreads = new HashSet<Long>(this.runningThreads);
		boolean knownDumped = false;
		
		// Both collections are cleared up front; the old contents survive only in oldThreads and
		// oldRunningThreads.
		this.threads.clear();
		this.runningThreads.clear();
		
		for ( ThreadReference thread : this.vm.allThreads() ) {
			ThreadHandleImpl oldHandle = oldThreads.get(thread.uniqueID());
			if (oldHandle == null) {
				if (this.tracer.getTraceLevel().debug()) {
					final ThreadReference t = thread;
					this.tracer.debug(( ) -> "Thread '"+t.name() + "'@" + t.uniqueID() + " was ignored during update since it was not known already");
					if (!knownDumped) {
						knownDumped = true;
						this.tracer.debug(( ) -> "The following " + oldThreads.size() + " threads are already known:");
						for (ThreadHandleImpl thr : oldThreads.values()) {
							this.tracer.debug(( ) -> "    Thread '"+thr.getName() +"'@"+thr.getId());
						}
						this.tracer.debug(( ) -> "The following " + oldThreads.size() + " ids are already known:");
						for (long id : oldThreads.keySet()) {
							this.tracer.debug(( ) -> "    Id " + id);
						}
					}
				}
				continue;
			}
			boolean stepping = false;
			boolean asRunning = oldRunningThreads.contains(thread.uniqueID());
			// The stepping flag survives only for threads that were running; a thread that was
			// already stopped is no longer considered stepping.
			if (asRunning && oldHandle.isStepping()) stepping = true;
			ThreadHandleImpl handle = new ThreadHandleImpl(this, thread, asRunning, exceptionEvents.get(thread), stepping, thread.uniqueID()==stepEndedThreadId);
			if (asRunning) {
				this.runningThreads.add(thread.uniqueID());
			} else if (!handle.isSuspended()) {
				this.runningThreads.add(thread.uniqueID());
			}

			// Breakpoint hits and the exception are inherited only while the thread is still
			// suspended at the same location. Once it has moved, the old hits are dropped.
			if (handle.isSuspended() && oldHandle.getBreakpointsHit().length>0) {
				if (handle.equalsLocation(oldHandle)) {
					handle.setBreakpointsHit(oldHandle.getBreakpointsHit());
					if (oldHandle.getException()!=null && handle.getException()==null) {
						handle.setException(oldHandle.getException());
					}
				}
			}
			
			this.threads.put(handle.getId(), handle);
			
			// Collects hits for this thread by reference identity. For example, breakpoints [b1,
			// b2] with threads [t1, t1] give t1 both hits, replacing any inherited ones.
			ArrayList<Breakpoint> threadBreakpoints = new ArrayList<Breakpoint>();
			for (int i=0; i<breakpoints.size(); i++) {
				if (breakpointThreads.get(i) == thread) {
					threadBreakpoints.add(breakpoints.get(i));
				}
			}
			if (!threadBreakpoints.isEmpty()) {
				handle.setBreakpointsHit(threadBreakpoints.toArray(new Breakpoint[threadBreakpoints.size()]));
			}
		}
		
		if (this.tracer.getTraceLevel().debug() && copy!=null) {
			for (long id : copy.keySet()) {
				if (!this.threads.containsKey(id)) {
					final long i = id;
					this.tracer.debug(( ) -> "After update the old thread '"+copy.get(i).getName() + "'@" + copy.get(i).getId() + " was no longer present in the new thread list");
				}
			}
			for (long id : this.threads.keySet()) {
				if (!copy.containsKey(id)) {
					final long i = id;
					this.tracer.debug(( ) -> "After update the new thread '"+this.threads.get(i).getName() + "'@" + this.threads.get(i).getId() + " was not already present in the old thread list");
				}
			}
		}
	}
	
	/**
	 * Can be called from any thread; it queues the work and blocks until it finishes. The task
	 * returns null, so the notification service reports no thread change to the listener.
	 * Interrupts are ignored and the wait retried, and a failed task surfaces as a
	 * RuntimeException.
	 */
	public ThreadHandle[] getAllThreads() {
		final ThreadListSnapshot result = new ThreadListSnapshot();
		FutureTask<ThreadChanges> task = new FutureTask<ThreadChanges> (new Callable<ThreadChanges>() {
			public ThreadChanges call() throws Exception {
				result.result = getAllThreadsInternal();
				return null;
			}
		});
		this.notificationService.add(task);
		
		while (true) {
			try {
				task.get();
				return result.result;
			} catch (InterruptedException e) {
				// continue
			} catch (ExecutionException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the handles as they were before this call and only then refreshes the table, so the
	 * result reflects the previous update.
	 */
	public ThreadHandle[] getAllThreadsInternal() {
		assert this.notificationService.isInNotificationThread();
		ThreadHandle[] result = this.threads.values().toArray(new ThreadHandle[this.threads.size()]);
		this.updateAllThreads(-1);
		return result;
	}
	
	/**
	 * Every VM thread is marked running and given a new StackTracker. The handle table is then
	 * rebuilt, and the listener receives all handles as changed.
	 */
	public void resumeAll() {
		this.notificationService.add(new Callable<ThreadChanges>() {
			public ThreadChanges call() throws Exception {
				runningThreads.clear();
				for (ThreadReference thread : ThreadManager.this.vm.allThreads()) {
					// Extra suspensions are released until one remains, so the vm.resume() below
					// can release the last; for example, a count of 3 leads to two resume calls
					// here.
					while (thread.suspendCount()>1) {
						thread.resume();
					}
					thread.setStackTracker(new StackTracker());
					runningThreads.add(thread.uniqueID());
				}
				ThreadManager.this.vm.resume();
				updateAllThreads(-1);
				return ThreadChanges.createForChanged(getAllThreadsInternal());
			}
		});
	}
	
	/**
	 * Pending steps are aborted before the VM is suspended, and the running set is emptied so the
	 * next update treats no thread as running unless its handle reports it unsuspended.
	 */
	public void suspendAll() {
		this.notificationService.add(new Callable<ThreadChanges>() {
			public ThreadChanges call() throws Exception {
				for ( ThreadHandle thread : ThreadManager.this.getAllThreadsInternal() ) {
					abortStep(thread, "Suspend All");
				}
				ThreadManager.this.runningThreads.clear();
				ThreadManager.this.vm.suspend();
				updateAllThreads(-1);
				return ThreadChanges.createForChanged(getAllThreadsInternal());
			}
		});
	}

	/**
	 * Aborts this thread's pending step and drops it from the running set before suspending it,
	 * then reports the refreshed table.
	 */
	public void suspendThread(final ThreadHandleImpl thread) {
		this.notificationService.add(new Callable<ThreadChanges>() {
			public ThreadChanges call() throws Exception {
				abortStep(thread, "Thread Suspend");
				ThreadManager.this.runningThreads.remove(thread.getId());
				thread.suspendImpl();
				updateAllThreads(-1);
				return ThreadChanges.createForChanged(getAllThreadsInternal());
			}
		});
	}
	
	/**
	 * Unlike suspendThread, no pending step is touched, so a stepping thread resumed here keeps
	 * its step request.
	 */
	public void resumeThread(final ThreadHandleImpl thread) {
		this.notificationService.add(new Callable<ThreadChanges>() {
			public ThreadChanges call() throws Exception {
				ThreadManager.this.runningThreads.add(thread.getId());
				thread.resumeByVmImpl();
				thread.resumeImpl();
				updateAllThreads(-1);
				return ThreadChanges.createForChanged(getAllThreadsInternal());
			}
		});
	}

	/**
	 * A thread can step only when it is suspended, is not evaluating an expression and has no step
	 * already pending; each refusal is traced.
	 */
	public boolean canStep(ThreadHandle thread) {
		assert this.notificationService.isInNotificationThread();
		if (!thread.isSuspended()) {
			this.tracer.debug(( ) -> "Could not step since thread " + thread.getName() + " is not suspended");
			return false;
		}
		if (this.expressionManager.isEvaluatingExpression(thread.getId())) {
			this.tracer.debug(( ) -> "Could not step since thread " + thread.getName() + " is evaluating an expression");
			return false;
		}
		if (this.stepRequests.containsKey(thread.getId())) {
			this.tracer.debug(( ) -> "Could not step since thread " + thread.getName() + " is already stepping");
			return false;
		}
		return true;
	}
	
	/**
	 * Does nothing, apart from a trace message, when the thread has no pending step; otherwise
	 * removes and disables the request.
	 */
	public void abortStep(ThreadHandle thread, String reason) {
		assert this.notificationService.isInNotificationThread();
		if (!this.stepRequests.containsKey(thread.getId())) {
			this.tracer.debug(( ) -> "Could not abort step for reason '"+reason+"' since thread " + thread.getName() + " is not stepping");
			return;
		}
		this.tracer.debug(( ) -> "Aborting stepping for reason '"+reason+"' in thread " + thread.getName());
		StepRequest pendingRequest = this.stepRequests.remove(thread.getId());
		pendingRequest.disable();
	}
	
	/**
	 * Carries the result out of the queued task; FutureTask.get() guarantees the write is visible
	 * to the waiting caller.
	 */
	static private class ThreadListSnapshot {
		private ThreadHandle[] result;
	}
	
	/**
	 * size and depth go unchanged to createStepRequest. The request is stored before it is enabled
	 * so that handleStepEvent's assert holds when the single event arrives.
	 */
	public void stepThread(final ThreadHandleImpl thread, final int size, final int depth) {
		this.notificationService.add(new Callable<ThreadChanges>() {
			public ThreadChanges call() throws Exception {
				if (!canStep(thread)) {
					return null;
				}
				
				ThreadManager.this.tracer.debug(( ) -> "Beging stepping in " + thread.getName() + " with depth " + depth + " and size " + size);
				StepRequest request = ThreadManager.this.vm.eventRequestManager().createStepRequest(thread.getReference(), size, depth);
				request.addCountFilter(1);
				request.setSuspendPolicy(1);
				
				assert !ThreadManager.this.stepRequests.containsKey(thread.getId());
				ThreadManager.this.stepRequests.put(thread.getId(), request);
				request.enable();
				ThreadManager.this.runningThreads.add(thread.getId());
				
				// The caller's handle may be stale after an update, so the flag is set on the
				// current table entry when one exists.
				ThreadHandleImpl handle = ThreadManager.this.threads.get(thread.getId());
				handle = handle == null ? thread : handle;
				handle.setStepping(true);
				
				thread.resumeByVmImpl();
				thread.resumeImpl();
				
				updateAllThreads(-1);
				return ThreadChanges.createForChanged(getAllThreadsInternal());
			}
		});
	}

	/**
	 * Looks up a field named "daemon", falling back to "isDaemon", on the first thread's type. It
	 * accepts the field only if its signature is "Z" (boolean), and that result is reused for
	 * every later thread. A missing field or a null value yields false.
	 */
	public boolean isDaemonThread(ThreadReference thread) {
		if (!this.daemonFieldInitialized) {
			ReferenceType threadType = thread.referenceType();
			Field field = threadType.fieldByName("daemon");
			if (field == null) {
				field = threadType.fieldByName("isDaemon");
			}
			if (field != null && "Z".equals(field.signature())) {
				this.daemonField = field;
			}
			this.daemonFieldInitialized =true;
		}
		BooleanValue value = null;
		if (this.daemonField!=null) {
			value = (BooleanValue) thread.getValue(this.daemonField);
		}
		return value==null ? false : value.booleanValue();
	}
}
