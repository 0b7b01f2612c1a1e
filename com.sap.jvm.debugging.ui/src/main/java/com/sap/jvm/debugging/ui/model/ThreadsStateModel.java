/*
 * Keeps the debugger UI's view of the target VM's threads, local variables and hover expressions,
 * and turns incoming packets into Eclipse debug events. Full and delta thread-list packets and
 * ready-made event arrays are queued by the public update methods. A single background thread,
 * started by listenToDebuggingEvents (which fireDebugEvents calls), drains that queue, rebuilds
 * the thread array under the object lock and fires the events. It then waits for the views to
 * report through debugViewUpdatesStarted and debugViewUpdatesFinished. Variable and hover data are
 * held as the latest packet under their own locks and read back as IVariableImpl trees, with a
 * loading placeholder when data is missing.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket.VariableNode;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.IVariableImpl.Type;
import com.sap.jvm.debugging.ui.source.SourceCodeHover;
import com.sap.jvm.debugging.ui.views.DebuggingViewsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

public class ThreadsStateModel implements IThreadsStateModel {
	
	/**
	 * Shared zero-length array for the no-threads state, so an empty update allocates nothing.
	 */
	private static final IThreadImpl[] EMPTY_THREADS = new IThreadImpl[0];

	/**
	 * Replaced as a whole array by each update rather than edited in place; getThreads hands out
	 * this array itself.
	 */
	private IThreadImpl[] threads = EMPTY_THREADS;
	
	private final AbstractSapJvmDebugTarget debugTarget;
	
	/**
	 * Result of the previous update's suspend-all test, so the target-level SUSPEND event fires
	 * only on the transition into that state.
	 */
	private boolean wasSuspendAll;
	
	private final ILaunch launch;

	/**
	 * EXPR_LOCK guards hoverExpressionsList and VARS_LOCK guards variableList; both are also used
	 * as monitors that waiters are notified on.
	 */
	private final Object EXPR_LOCK = new Object();
	private final Object VARS_LOCK = new Object();

	/**
	 * Latest local-variable tree; null means cleared or not yet received, and readers then return
	 * a loading node.
	 */
	private LocalVariableTreePacket variableList;

	private HoverExpressionTreePacket hoverExpressionsList;

	/**
	 * FIFO of pending work holding ThreadListPacket, ThreadListDeltaPacket or DebugEvent[] items;
	 * the list is also the monitor the event loop waits on.
	 */
	private List<Object> updateQueue;

	public ThreadsStateModel(AbstractSapJvmDebugTarget debugTarget, ILaunch launch) {
		updateQueue = new ArrayList<Object>();
		
		this.debugTarget = debugTarget;
		this.launch = launch;
	}

	@Override
	public AbstractSapJvmDebugTarget getDebugTarget() {
		return debugTarget;
	}
	
	@Override
	public ILaunch getLaunch() {
		return launch;
	}
		
	/**
	 * Only enqueues the packet; the thread array changes later, when the event loop processes it.
	 */
	@Override
	public synchronized void updateThreadsState(ThreadListPacket packet) {
		synchronized (updateQueue) {
			updateQueue.add(packet);
			updateQueue.notifyAll();
		}
	}
	
	/**
	 * Full rebuild. Old threads are indexed by IThreadImpl equality, matching rows reuse and
	 * refresh the old object, and unmatched rows become new threads. Whatever is left in the map
	 * was not reported and gets TERMINATE. Example: old {1,2,3} with packet {2,3,4} reuses 2 and
	 * 3, creates 4 and terminates 1.
	 */
	private synchronized DebugEvent[] performTreadsStateUpdate(ThreadListPacket packet) {
		List<IThreadImpl> newNodes = new ArrayList<IThreadImpl>();
		HashMap<IThreadImpl, IThreadImpl> threadMap = new HashMap<IThreadImpl, IThreadImpl>();
		int resumedThreads = 0;
		
		for (IThreadImpl th : threads) {
			threadMap.put(th, th);
		}

		IThreadImpl[] newThreads = new IThreadImpl[packet.getThreadCount()];
		if (packet.getThreadCount() > 0) {
			for (int i = 0; i < newThreads.length; i++) {
				IThreadImpl th = new IThreadImpl(debugTarget, packet, i);
				
				// remove rather than get, so the entries still in threadMap afterwards are exactly
				// the threads missing from the packet.
				IThreadImpl oldThread = threadMap.remove(th);
				if (oldThread != null) {
					// Counts threads that were suspended and are now running without stepping; a
					// stepping thread is left to its own per-thread event.
					if (!th.isSuspended() && !th.isStepping() && oldThread.isSuspended()) {
						resumedThreads++;
					}
					newThreads[i] = oldThread;
					newThreads[i].updateList(packet, i);
				} else {
					newThreads[i] = th;
					newNodes.add(th);
					
					th.createStack();
				}
			}
		} else {
			// A zero count yields the shared empty array instead of a zero-length new one.
			newThreads = EMPTY_THREADS;
		}
		
		// Sorting by thread id makes the order independent of packet order.
		Arrays.sort(newThreads, new Comparator<IThreadImpl>() {
			@Override
			public int compare(IThreadImpl t1, IThreadImpl t2) {
				return Long.valueOf(t1.getThreadId()).compareTo(Long.valueOf(t2.getThreadId()));
			}
		});
		
		threads = newThreads;
		
		List<DebugEvent> events = new ArrayList<DebugEvent>();
		for (IThreadImpl th : newNodes) {
			events.add(new DebugEvent(th, DebugEvent.CREATE));
		}
		for (IThreadImpl th : threadMap.keySet()) {
			events.add(new DebugEvent(th, DebugEvent.TERMINATE));
		}
		
		// Suspend-all means every thread is suspended, at least one by the client and none
		// otherwise; an empty array gives false because no client suspend is found.
		boolean allSuspended = true;
		boolean hasClientSuspend = false;
		boolean hasNonClientSuspend = false;
		for (IThreadImpl th : threads) {
			allSuspended = allSuspended && th.isSuspended();
			hasClientSuspend = hasClientSuspend || th.wasSuspendedByClient();
			hasNonClientSuspend = hasNonClientSuspend || th.wasSuspendedByNonClient();
		}
		final boolean isSuspendAll = allSuspended && hasClientSuspend && !hasNonClientSuspend;
		
		// More than one resumed thread collapses into a single target RESUME; otherwise entering
		// suspend-all gives a target SUSPEND; otherwise each thread contributes its own event.
		// Example: three threads resumed gives one RESUME, one thread resumed gives per-thread
		// events.
		if (resumedThreads > 1) {
			events.add(new DebugEvent(debugTarget, DebugEvent.RESUME, DebugEvent.CLIENT_REQUEST));
		} else if (!wasSuspendAll && isSuspendAll) {
			events.add(new DebugEvent(debugTarget, DebugEvent.SUSPEND, DebugEvent.CLIENT_REQUEST));
		} else {
			for (IThreadImpl th : threads) {
				DebugEvent ev = th.getSuspendOrResumeEvent();
				if (ev != null) {
					events.add(ev);
				}
			}
		}
		
		wasSuspendAll = isSuspendAll;
		
		// A null result tells the event loop there is nothing to fire.
		if (!events.isEmpty()) {
			events.add(new DebugEvent(debugTarget, DebugEvent.CHANGE, DebugEvent.CONTENT));
			return events.toArray(new DebugEvent[events.size()]);
		} else {
			return null;
		}
	}
	
	@Override
	public synchronized void updateThreadsStateDelta(ThreadListDeltaPacket packet) {
		synchronized (updateQueue) {
			updateQueue.add(packet);
			updateQueue.notifyAll();
		}
	}
	
	/**
	 * Applies only the rows for changed threads. A zero count returns early and leaves threads and
	 * wasSuspendAll untouched. The LinkedHashMap keeps existing order and appends new threads at
	 * the end; the result is not re-sorted.
	 */
	private synchronized DebugEvent[] performTreadsStateDeltaUpdate(ThreadListDeltaPacket packet) {
		if (packet.getThreadCount() == 0) {
			return null;
		}
		List<IThreadImpl> newNodes = new ArrayList<IThreadImpl>();
		List<IThreadImpl> removedNodes = new ArrayList<IThreadImpl>();
		
		Map<IThreadImpl, IThreadImpl> threadMap = new LinkedHashMap<IThreadImpl, IThreadImpl>();
		
		int resumedThreads = 0;
		
		for (IThreadImpl t : threads) {
			threadMap.put(t, t);
		}
		
		for (int i = 0; i < packet.getThreadCount(); i++) {
			final IThreadImpl th = new IThreadImpl(debugTarget, packet, i);
			// get, not remove: threads absent from a delta are unchanged and must stay.
			IThreadImpl oldThread = threadMap.get(th);
			if (oldThread != null) { // known node
				assert packet.isThreadModified(i) || packet.isThreadDead(i);
				// A dead row for a known thread drops it from the map and reports TERMINATE.
				if (packet.isThreadDead(i)) { // potentially killed
					threadMap.remove(th);
					removedNodes.add(oldThread);
				} else {
					assert packet.isThreadModified(i);
					if (!th.isSuspended() && !th.isStepping() && oldThread.isSuspended()) {
						resumedThreads++;
					}
					oldThread.updateList(packet, i);
				}
				
			} else {
				// Dead rows for unknown threads are ignored.
				if (!packet.isThreadDead(i)) {
					assert packet.isThreadNew(i);
					threadMap.put(th, th);
					
					newNodes.add(th);
					th.createStack();
				}
				
			}
		}
		
		threads = threadMap.keySet().toArray(new IThreadImpl[threadMap.size()]);
		
		List<DebugEvent> events = new ArrayList<DebugEvent>();
		for (IThreadImpl th : newNodes) {
			events.add(new DebugEvent(th, DebugEvent.CREATE));
		}
		for (IThreadImpl th : removedNodes) {
			events.add(new DebugEvent(th, DebugEvent.TERMINATE));
		}
		
		boolean allSuspended = true;
		boolean hasClientSuspend = false;
		boolean hasNonClientSuspend = false;
		for (IThreadImpl th : threads) {
			allSuspended = allSuspended && th.isSuspended();
			hasClientSuspend = hasClientSuspend || th.wasSuspendedByClient();
			hasNonClientSuspend = hasNonClientSuspend || th.wasSuspendedByNonClient();
		}
		final boolean isSuspendAll = allSuspended && hasClientSuspend && !hasNonClientSuspend;
		
		if (resumedThreads > 1) {
			events.add(new DebugEvent(debugTarget, DebugEvent.RESUME, DebugEvent.CLIENT_REQUEST));
		} else if (!wasSuspendAll && isSuspendAll) {
			events.add(new DebugEvent(debugTarget, DebugEvent.SUSPEND, DebugEvent.CLIENT_REQUEST));
		} else {
			for (IThreadImpl th : threads) {
				DebugEvent ev = th.getSuspendOrResumeEvent();
				if (ev != null) {
					events.add(ev);
				}
			}
		}
		
		wasSuspendAll = isSuspendAll;
		
		// Unlike the full update, no target CHANGE event is appended here.
		if (!events.isEmpty()) {
			return events.toArray(new DebugEvent[events.size()]);
		} else {
			return null;
		}
	}
		
	/**
	 * Ensures the event loop is running, then queues the events so they fire in order after any
	 * packets already waiting.
	 */
	@Override
	public void fireDebugEvents(DebugEvent... events) {
		listenToDebuggingEvents();
		
		synchronized (updateQueue) {
			updateQueue.add(events);
			updateQueue.notifyAll();
		}
	}

	/**
	 * The single background consumer of updateQueue; null until listenToDebuggingEvents first
	 * runs.
	 */
	private Thread debugEventLoop = null;
	
	public void listenToDebuggingEvents () {
		if (debugEventLoop != null)
			return;
		
		debugEventLoop = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Keeps running while work is queued even after disconnect, so pending items are
				// drained before the final TERMINATE.
				while (!updateQueue.isEmpty() ||
					   !debugTarget.isDisconnected()) {
					
					try {
						Object packet = null;
						synchronized (updateQueue) {
							if (updateQueue.isEmpty()) {
								// A timed wait lets the loop notice a disconnect even when nothing
								// notifies the queue.
								updateQueue.wait(2000);
							}
							if (!updateQueue.isEmpty()) {
								// The head is taken inside the queue lock, but processing happens
								// outside it so producers are not blocked meanwhile.
								packet = updateQueue.remove(0);
							}						
						}
						
						if (packet != null) {
							DebugEvent events[] = null;
							
							if (packet instanceof DebugEvent[]) {
								events = (DebugEvent[]) packet;
							} else if (packet instanceof ThreadListDeltaPacket) {
								events = performTreadsStateDeltaUpdate((ThreadListDeltaPacket) packet);
								
							} else if (packet instanceof ThreadListPacket) {
								events = performTreadsStateUpdate((ThreadListPacket) packet);
								
							}
							
							if (events != null) {
								// Handshake: 1 means events fired and views not yet started. If it
								// is still 1 afterwards, it drops to 0 and waits 50 ms, so
								// debugViewUpdatesStarted can set 2. While it is 2, the loop waits
								// in 1 s steps until debugViewUpdatesFinished sets 0 or the target
								// disconnects.
								synchronized (UI_UPDATE_RUNNING) {
									UI_UPDATE_RUNNING[0] = 1;
								}								
								
								DebugPlugin.getDefault().fireDebugEventSet(events);

								synchronized (UI_UPDATE_RUNNING) {
									while ((UI_UPDATE_RUNNING[0] == 1 || UI_UPDATE_RUNNING[0] == 2) &&
											!debugTarget.isDisconnected()) {
										
										if (UI_UPDATE_RUNNING[0] == 1) {
											UI_UPDATE_RUNNING[0] = 0;
											UI_UPDATE_RUNNING.wait(50);
										} else {											
											// wait for UI finishing updates
											UI_UPDATE_RUNNING.wait(1000);
										}
									}
								}
							}
						}
					} catch(Throwable th) {
						/**
						 * Keep the debug event loop running, it shall not die!!
						 */
						th.printStackTrace();
					}
				}
				// Fired once, after the loop ends, for the target itself.
				DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(debugTarget, DebugEvent.TERMINATE) });
			}
		}, "Debug View Update Polling Thread");
		debugEventLoop.start();	
	}
	
	/**
	 * Holds 0 idle, 1 fired and awaiting the views, or 2 views updating; the array is both the
	 * mutable cell and its monitor.
	 */
	private final int[] UI_UPDATE_RUNNING = new int[] { 0 };
	
	@Override
	public void debugViewUpdatesStarted() {
		synchronized (UI_UPDATE_RUNNING) {
			UI_UPDATE_RUNNING[0] = 2;
		}
	}
	
	@Override
	public void debugViewUpdatesFinished() {
		synchronized (UI_UPDATE_RUNNING) {
			UI_UPDATE_RUNNING[0] = 0;
			UI_UPDATE_RUNNING.notifyAll();
		}
	}

	/**
	 * Stale threads are not reported once the target is disconnected.
	 */
	@Override
	public synchronized boolean hasThreads() {
		return !debugTarget.isDisconnected() && threads.length > 0;
	}
	
	@Override
	public synchronized IThread[] getThreads() {
		return threads;
	}

	/**
	 * True when the target is not terminated and at least one thread is suspended.
	 */
	@Override
	public synchronized boolean canResume() {
		if (!debugTarget.isTerminated()) {
			for (IThreadImpl th : threads) {
				if (th.isSuspended()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public synchronized boolean canSuspend() {
		if (!debugTarget.isTerminated()) {
			for (IThreadImpl th : threads) {
				if (!th.isSuspended()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With no threads or a terminated target this returns true.
	 */
	@Override
	public synchronized boolean isSuspended() {
		if (!debugTarget.isTerminated()) {
			for (IThreadImpl th : threads) {
				if (!th.isSuspended()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void resumeAll() {
		debugTarget.resumeAllThreads();
	}

	@Override
	public void suspendAll() {
		debugTarget.suspendAllThreads();
	}

	/**
	 * Nulling the list and notifying wakes getVariableFields waiters, which then return loading
	 * nodes; expressions are cleared by passing null, and the variables view is told to update.
	 */
	@Override
	public void clearVariableAndExpressionsList() {
		synchronized (VARS_LOCK) {
			variableList = null;
			VARS_LOCK.notifyAll();
		}
		
		debugTarget.getExprController().expressionsUpdate(null);
		
		DebuggingViewsController.getInstance().fireVariablesViewUpdate(true);
	}
	
	@Override
	public void updateExpressionsState(ExpressionVariableTreePacket packet) {
		debugTarget.getExprController().expressionsUpdate(packet);
	}
	
	@Override
	public void updateHoverExpressionsState(HoverExpressionTreePacket packet) {
		synchronized (EXPR_LOCK) {
			hoverExpressionsList = packet;
			EXPR_LOCK.notifyAll();
		}	
		SourceCodeHover.expressionsUpdated(packet, debugTarget);
	}
	
	/**
	 * Returns the first node whose name matches, even if its evaluation failed; its index in the
	 * list becomes the variable's position. Returns null when there is no list or no match.
	 */
	@Override
	public IVariableImpl getHoverExpression(String expression) {
		synchronized (EXPR_LOCK) {
			if (hoverExpressionsList != null) {			
				for (int i=0; i < hoverExpressionsList.getVariableCount(); i++) {
					VariableNode node = hoverExpressionsList.getVariable(i);
					if (node.getName().equals(expression)) {
						return new IVariableImpl(debugTarget, node, null, i, hoverExpressionsList.getThreadId(), hoverExpressionsList.getFrameIndex(), Type.HOVER_EXPRESSION);
					}
				}
				return null;
			}
			return null;
		}
	}
	
	/**
	 * Rows whose evaluation failed are skipped, so a later successful row with the same name can
	 * still match.
	 */
	@Override
	public IVariableImpl getValidHoverExpression(String expression) {
		synchronized (EXPR_LOCK) {
			if (hoverExpressionsList != null) {			
				for (int i=0; i < hoverExpressionsList.getVariableCount(); i++) {
					if (!hoverExpressionsList.hasEvaluationFailed(i)) {
						VariableNode node = hoverExpressionsList.getVariable(i);
						if (node.getName().equals(expression)) {
							return new IVariableImpl(debugTarget, node, null, i, hoverExpressionsList.getThreadId(), hoverExpressionsList.getFrameIndex(), Type.HOVER_EXPRESSION);
						}
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Builds an expand or collapse request from the matching node's thread id, frame depth and
	 * path. Returns null when the list, the name or any fields are missing.
	 */
	@Override
	public HoverExpressionExpansionPacket  setExpandHoverExpression(String expression, boolean expand) {
		synchronized (EXPR_LOCK) {
			if (hoverExpressionsList != null) {			
				for (int i=0; i < hoverExpressionsList.getVariableCount(); i++) {
					VariableNode node = hoverExpressionsList.getVariable(i);
					if (node.getName().equals(expression)) {
						if(node.getFieldCount()==0) {
							return null;
						}
						IVariableImpl var = new IVariableImpl(debugTarget, node, null, i, hoverExpressionsList.getThreadId(), hoverExpressionsList.getFrameIndex(), Type.HOVER_EXPRESSION);
						return new HoverExpressionExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(), expand, var.getPath());
					}
				}
				return null;
			}
			return null;
		}
	}
	
	/**
	 * Compares with the previous list before replacing it, so the view learns whether content
	 * changed; the selection is then taken from the new packet outside the lock.
	 */
	@Override
	public void updateVariableState(LocalVariableTreePacket packet) {
		boolean varibaleStateChanged = false;
		synchronized (VARS_LOCK) {
			varibaleStateChanged = !equalVariableList(packet, variableList);
			variableList = packet;
			VARS_LOCK.notifyAll();
		}
		DebuggingViewsController.getInstance().fireVariablesViewRfrSelUpdate(getSelection(packet), varibaleStateChanged);
	}
		
	/**
	 * Order-sensitive, element-by-element comparison; the same reference, including both null,
	 * counts as equal.
	 */
	private boolean equalVariableList(LocalVariableTreePacket list1, LocalVariableTreePacket list2) {
		if (list1 == list2) {
			return true;
		} else if (list1 == null || list2 == null || list1.getVariableCount() != list2.getVariableCount()) {
			return false;
		} else {
			for (int i=0; i < list1.getVariableCount(); i++) {
				if (!compareVariableNode(list1.getVariable(i), list2.getVariable(i))) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Recurses through fields after matching field counts and equalsIgnoreSelection, so a change
	 * only in selection counts as equal.
	 */
	private boolean compareVariableNode(VariableNode n1, VariableNode n2) {
		if (n1 == n2) {
			return true;
		} else if (n1 == null || n2 == null || n1.getFieldCount() != n2.getFieldCount()) {
			return false;
		} else if (!n1.equalsIgnoreSelection(n2)) {
			return false;
		} else {
			for (int i=0; i < n1.getFieldCount(); i++) {
				if (!compareVariableNode(n1.getField(i), n2.getField(i))) {
					return false;
				}
			}
			return true;
		}
	}

	@Override
	public boolean hasFrameVariables(long threadId, int frameDepth) {
		boolean hasVariables;
		synchronized (VARS_LOCK) {			
			hasVariables = variableList!=null ? variableList.getVariableCount() > 0 : false;
		}
		return hasVariables;
	}

	/**
	 * Wraps each top-level variable with no parent, its index, the caller's thread and frame, and
	 * type LOCAL; a null list gives a single loading node.
	 */
	@Override
	public IVariable[] getFrameVariables(long threadId, int frameDepth) {
		synchronized (VARS_LOCK) {
			if (variableList != null) {
				IVariableImpl[] result = new IVariableImpl[variableList.getVariableCount()];
				for (int i=0; i < result.length; i++) {
					result[i] = new IVariableImpl(debugTarget, variableList.getVariable(i), null, i, threadId, frameDepth, Type.LOCAL);
				}
				return result;
			}
			return new IVariable[] { new LoadingVariableNode(debugTarget) };
		}
	}

	@Override
	public String getVariableSelectionText() {
		synchronized (VARS_LOCK) {
			if (variableList != null) {
				return variableList.getStringOfSelection();
			}
			return "";
		}
	}

	@Override
	public String getHoverExpressionSelectionText() {
		synchronized (EXPR_LOCK) {
			if (hoverExpressionsList != null) {
				return hoverExpressionsList.getStringOfSelection();
			}
			return "";
		}
	}

	/**
	 * Picks the packet and lock by variable kind: the expression controller's packet, the hover
	 * list, or the local list.
	 */
	@Override
	public IVariable[] getVariableFields(long threadId, int frameDepth, IVariableImpl var) {
		if (var.isExpression()) {
			synchronized (EXPR_LOCK) {
				return getFields(debugTarget.getExprController().getExpressionsPacket(),threadId, frameDepth, var);
			}
		} else if (var.isHoverExpression()) {
			synchronized (EXPR_LOCK) {
				return getFields(hoverExpressionsList, threadId, frameDepth, var);
			}
		} else {
			synchronized (VARS_LOCK) {
				if (variableList == null) {
					return getFields(variableList, threadId, frameDepth, var);					
				} else {
					int tries = 0; 
					// A negative frame index is treated as not yet ready; wait releases VARS_LOCK,
					// so variableList is re-read after each wake-up.
					while (variableList.getFrameIndex() < 0) {
						try {
							VARS_LOCK.wait(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tries++;
						if (variableList == null || tries > 5) {
							// give up after six waits of up to one second each
							return getFields(variableList, threadId, frameDepth, var);
						}
					}
					return getFields(variableList, threadId, frameDepth, var);
				}
			}
		}
	}
	
	/**
	 * Returns the given path unchanged.
	 */
	@Override
	public VariableTreeNodeImpl[] validateExpansionPath(VariableTreeNodeImpl[] path) {	
		return path;
	}

	/**
	 * Walks the path: the first index selects a top-level variable and later indexes select
	 * fields. Example: path [2,0] reaches field 0 of variable 2 and returns its children. An
	 * out-of-range index, a field count of -1, a collapsed node or any exception falls through to
	 * a loading node under var.
	 */
	private IVariable[] getFields(VariableTreePacket varList, long threadId, int frameDepth, IVariableImpl var) {
		if (varList != null) {
			try {
				VariableTreeNodeImpl[] path = var.getPath();
				VariableNode step = null;
				for (VariableTreeNodeImpl node : path) {
					if (step == null) {
						if (node.getIndex() < varList.getVariableCount()) {
							step = varList.getVariable(node.getIndex());
						} else {
							break;
						}
					} else {
						if (node.getIndex() < step.getFieldCount()) {
							step = step.getField(node.getIndex());
						} else {
							step = null;
							break;
						}
					}
				}
				
				if (step != null && step.getFieldCount() != -1 && step.isExpanded()) {
					IVariableImpl [] result = new IVariableImpl[step.getFieldCount()];
					for (int i=0; i < result.length; i++) {
						result[i] = new IVariableImpl(debugTarget, step.getField(i), var, i, threadId, frameDepth, var.getType());		
					}
					return result;
				}
			} catch (Exception e) {
				// just display loading in such cases
			}
		}
		return new IVariable[] { new LoadingVariableNode(var) };
	}

	/**
	 * Collects the top-level nodes, then gathers selected variables from the whole expanded tree.
	 */
	private List<IVariableImpl> getSelection(VariableTreePacket list) {
		List<IVariableImpl> selection = new ArrayList<IVariableImpl>();
		VariableNode[] nodes = new VariableNode[list.getVariableCount()];
		for (int i=0; i < nodes.length; i++) {
			nodes[i] = list.getVariable(i);
		}
		
		getSelection(nodes, null, list, selection);
		return selection;
	}
	
	/**
	 * Depth-first and pre-order, giving each variable its parent so its path matches its position.
	 * It only descends into expanded nodes whose field count is known, which excludes -1.
	 */
	private void getSelection(VariableNode[] nodes, IVariableImpl parent, VariableTreePacket list, List<IVariableImpl> selection) {
	
		for (int i = 0; i < nodes.length; i++) {		
			IVariableImpl var = new IVariableImpl(debugTarget, nodes[i], parent, i, list.getThreadId(), list.getFrameIndex(), Type.LOCAL);
			if (nodes[i].isSelected()) {
				selection.add(var);				
			}
			if (nodes[i].isExpanded() && nodes[i].getFieldCount() != -1) {
				VariableNode[] children = new VariableNode[nodes[i].getFieldCount()];
				for (int c=0; c < children.length; c++) {
					children[c] = nodes[i].getField(c);
				}
				
				getSelection(children, var, list, selection);
			}
		}
	}

	/**
	 * Nothing starts here; the event loop is started by listenToDebuggingEvents.
	 */
	@Override
	public void start() {
		// nothing to start
	}

}
