/*
 * Keeps the debugger's thread list and its variable and expression trees in step with packets that
 * arrive from the JVM. Full and delta thread packets are diffed against threadsForPacket into
 * fresh IThreadImpl objects tagged with a ThreadChange, and these are pushed onto updateQueue
 * together with any target-level DebugEvent. The polling thread created by start() drains that
 * queue in run(): handleThread applies each thread to the threads array, and run fires the
 * resulting Eclipse debug events and blocks until modelChanged sees the matching viewer delta or
 * the wait times out. Variable and hover-expression packets are stored under VARS_LOCK and
 * EXPR_LOCK, and the getters rebuild IVariableImpl wrappers from them by index path. Queued
 * updates are only processed after start() has been called.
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
import com.sap.jvm.debugging.ui.source.SourceCodeHover;
import com.sap.jvm.debugging.ui.views.DebuggingViewsController;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.core.LaunchManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

/**
 * Debug model holding the state of threads and variables. Reacts to events from JVM.
 * 
 */
@SuppressWarnings("restriction")
public class ThreadsStateModel2 implements IThreadsStateModel, Runnable {
    
    /**
     * Shared zero-length start value for threads; handleThread swaps in a new array whenever a
     * thread is added or removed, instead of resizing this one.
     */
    private static final IThreadImpl[] EMPTY_THREADS = new IThreadImpl[0];
    
    /**
     * The thread array the debug views read through getThreads; only handleThread, running on the
     * polling thread, changes it.
     */
    private IThreadImpl[] threads = EMPTY_THREADS;
    private AbstractSapJvmDebugTarget debugTarget;
    private static Tracer tracer = Trace.get("com.sap.jvm.explicit.debugging.thread.model2");
    private ILaunch launch;
    
    /**
     * Guards hoverExpressionsList; notifyAll on it follows each new hover packet.
     */
    private final Object EXPR_LOCK = new Object();
    /**
     * Guards variableList; notifyAll on it wakes getVariableFields while it waits for a packet
     * with a valid frame index.
     */
    private final Object VARS_LOCK = new Object();

    private LocalVariableTreePacket variableList;
    private HoverExpressionTreePacket hoverExpressionsList;
    
    /**
     * Last known state of each thread id as reported by packets, kept apart from the threads array
     * the views see; updateThreadsState replaces it whole and updateThreadsStateDelta edits it
     * entry by entry.
     */
    private Map<Long, IThreadImpl> threadsForPacket = new HashMap<Long, IThreadImpl>();
    /**
     * Monitor on which run waits for the viewer to confirm fired events, and which modelChanged
     * notifies.
     */
    private final Object uiUpdateLock = new Object();

    /**
     * Events fired by run that no viewer delta has confirmed yet; null means nothing is pending.
     * It is cleared by modelChanged, when no listener is registered, or after repeated timeouts if
     * timeoutOnModelChanges is set.
     */
    private DebugEvent[] toWaitFor;
    
    /**
     * FIFO of IThreadImpl objects and DebugEvent objects produced by packet handling and consumed
     * by run.
     */
    private final List<Object> updateQueue = new ArrayList<Object>();
    
    /**
     * Single-element DebugEvent arrays produced by handleThread; run takes these before the next
     * updateQueue entry, so a thread's event is fired and confirmed before the next update is
     * applied.
     */
    private final List<Object> eventQueue = new ArrayList<Object>();
    
    /**
     * Both flags are on unless the system property is exactly "false", so an absent property
     * enables them.
     */
    private final boolean ignoreShortLivedThreads = !"false".equals(System.getProperty("com.sap.jvm.debugging.ignoreShortLivedThreads"));
    private final boolean timeoutOnModelChanges = !"false".equals(System.getProperty("com.sap.jvm.debugging.timeoutOnModelChanges"));
    
    /**
     * Ids whose CREATE was really applied to threads; consulted only while ignoreShortLivedThreads
     * is on.
     */
    private final Set<Long> shownThreads = new HashSet<Long>();
    
    /**
     * Ids whose termination came from a packet but whose TERMINATED entry has not been handled
     * yet; packet threads write it and the polling thread reads it, so every access goes through
     * deadThreadsLock.
     */
    private final Set<Long> deadThreads = new HashSet<Long>();
    private final Object deadThreadsLock = new Object();
    
    private Thread pollingThread;

    public ThreadsStateModel2(AbstractSapJvmDebugTarget debugTarget, ILaunch launch) {
        this.debugTarget = debugTarget;
        this.launch = launch;
    }
    
    /**
     * Calling this again once the thread exists does nothing, and synchronization stops two
     * concurrent calls from each creating a polling thread.
     */
    @Override
    public synchronized void start() {
        if (pollingThread != null) {
            return;
        }
        pollingThread = new Thread(this, "Debug View Update Polling Thread: " + debugTarget.getWorkspace().getName());
        pollingThread.start();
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
     * Treats a batch as resume-all when more than one thread changed and every changed thread was
     * resumed by the client: for 3 changed threads all RESUMED_BY_CLIENT they are retagged
     * RESUMED_BY_RESUME_ALL and one target RESUME event is queued. Suspend-all is detected the
     * same way. A single thread never counts as either.
     */
    private void sendChanged(List<IThreadImpl> changed, int resumed, int suspended) {
        boolean wasResumeAll = resumed > 1 && resumed == changed.size();
        boolean wasSuspendAll = suspended > 1 && suspended == changed.size();
        DebugEvent delayedEvent = null;
        if (wasResumeAll) {
            for (IThreadImpl th : changed) {
                th.setLastChange(ThreadChange.RESUMED_BY_RESUME_ALL);
            }
            delayedEvent = new DebugEvent(debugTarget, DebugEvent.RESUME, DebugEvent.CLIENT_REQUEST);
        } else if (wasSuspendAll) {
            for (IThreadImpl th : changed) {
                if (th.getLastChange() == ThreadChange.SUSPENDED_BY_CLIENT) {
                    th.setLastChange(ThreadChange.SUSPENDED_BY_SUSPEND_ALL);
                }
            }
            delayedEvent = new DebugEvent(debugTarget, DebugEvent.SUSPEND, DebugEvent.CLIENT_REQUEST);
        }
        // The threads are queued ahead of the target event, so their states are applied, without
        // per-thread events for the retagged ones, before the single target event is fired.
        for (IThreadImpl th : changed) {
            addToUpdateQueue(th);
        }
        if (delayedEvent != null) {
            addToUpdateQueue(delayedEvent);
        }
    }

    /**
     * Diffs a full thread list against threadsForPacket. Known ids get an updated copy and count
     * as changed only if their ThreadChange says so. New ids are queued at once with their stack
     * created. Ids missing from the packet are queued as TERMINATED, and the map is then replaced
     * by the new one.
     */
    @Override
    public synchronized void updateThreadsState(ThreadListPacket packet) {
        synchronized (threadsForPacket) {
            Map<Long, IThreadImpl> currentThreads = new HashMap<Long, IThreadImpl>();
            List<IThreadImpl> changed = new ArrayList<IThreadImpl>();
            int resumedByClient = 0;
            int suspendedByClient = 0;
            for (int i = packet.getThreadCount() - 1; i >= 0; i--) {
                Long id = packet.getThreadId(i);
                IThreadImpl oldThread = threadsForPacket.get(id);
                IThreadImpl th = new IThreadImpl(debugTarget, packet, i);
                if (oldThread != null) {
                    // Works on a new IThreadImpl built from the stored one rather than updating
                    // the stored object, which may itself still be waiting in updateQueue from an
                    // earlier packet.
                    oldThread = new IThreadImpl(oldThread);
                    oldThread.updateList(packet, i);
                    currentThreads.put(id, oldThread);
                    ThreadChange change = oldThread.getLastChange();
                    if (change.isChange()) {
                        changed.add(oldThread);
                        resumedByClient += change == ThreadChange.RESUMED_BY_CLIENT ? 1 : 0;
                        suspendedByClient += change == ThreadChange.SUSPENDED_BY_CLIENT ? 1 : 0;
                    }
                } else {
                    currentThreads.put(id, th);
                    th.createStack();
                    addToUpdateQueue(th);
                }
            }
            for (IThreadImpl oldThread : threadsForPacket.values()) {
                Long id = oldThread.getThreadId();
                if (!currentThreads.containsKey(id)) {
                    IThreadImpl th = new IThreadImpl(oldThread);
                    th.setLastChange(ThreadChange.TERMINATED);
                    // Records the id as dead so the polling thread can drop a CREATED entry for
                    // the same id that is still queued, and the short-lived thread is never shown.
                    if (ignoreShortLivedThreads) {
                        synchronized (deadThreadsLock) {
                            deadThreads.add(id);
                        }
                    }
                    addToUpdateQueue(th);
                }
            }
            // Swapped in only after the diff, because the loop above still reads the old map to
            // find ids that vanished.
            threadsForPacket = currentThreads;
            sendChanged(changed, resumedByClient, suspendedByClient);
        }
    }

    @Override
    public synchronized void updateThreadsStateDelta(ThreadListDeltaPacket packet) {
        synchronized (threadsForPacket) {
            List<IThreadImpl> changed = new ArrayList<IThreadImpl>();
            int resumedByClient = 0;
            int suspendedByClient = 0;
            for (int i = packet.getThreadCount() - 1; i >= 0; i--) {
                Long id = packet.getThreadId(i);
                if (packet.isThreadNew(i)) {
                    assert !threadsForPacket.containsKey(id);
                    IThreadImpl th = new IThreadImpl(debugTarget, packet, i);
                    threadsForPacket.put(id, th);
                    th.createStack();
                    addToUpdateQueue(th);
                } else if (packet.isThreadDead(i)) {
                    assert threadsForPacket.containsKey(id);
                    // The removed entry is copied and tagged TERMINATED, so the object that may
                    // already be queued keeps its earlier state.
                    IThreadImpl th = new IThreadImpl(threadsForPacket.remove(id));
                    th.setLastChange(ThreadChange.TERMINATED);
                    if (ignoreShortLivedThreads) {
                        synchronized (deadThreadsLock) {
                            deadThreads.add(id);
                        }
                    }
                    addToUpdateQueue(th);
                } else {
                    assert threadsForPacket.containsKey(id);
                    IThreadImpl oldThread = new IThreadImpl(threadsForPacket.get(id));
                    oldThread.updateList(packet, i);
                    threadsForPacket.put(id, oldThread);
                    ThreadChange change = oldThread.getLastChange();
                    if (change.isChange()) {
                        changed.add(oldThread);
                        resumedByClient += change == ThreadChange.RESUMED_BY_CLIENT ? 1 : 0;
                        suspendedByClient += change == ThreadChange.SUSPENDED_BY_CLIENT ? 1 : 0;
                    }
                }
            }
            sendChanged(changed, resumedByClient, suspendedByClient);
        }
    }
    

    /**
     * Fires at once on the caller's thread, bypassing the queues and the wait for viewer
     * confirmation that run applies.
     */
    @Override
    public void fireDebugEvents(DebugEvent... events) {
        DebugPlugin.getDefault().fireDebugEventSet(events);
    }
    
    private void addToUpdateQueue(Object toAdd) {
        synchronized (updateQueue) {
            updateQueue.add(toAdd);
            // Wakes run if it is in its two-second wait on an empty queue.
            updateQueue.notifyAll();
        }
    }
    
    /**
     * Linear search of threads by thread id, returning -1 when the id is not present.
     */
    private int indexOf(IThreadImpl thread) {
        long id = thread.getThreadId();
        for (int i = 0; i < threads.length; i++) {
            if (id == threads[i].getThreadId()) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Applies one queued thread to the threads array and queues the matching Eclipse event, if
     * any. When short-lived threads are ignored, a thread that was never shown is treated as
     * absent without scanning the array.
     */
    private void handleThread(IThreadImpl thread) {
        tracer.debug(() -> "Handling " + thread);
        ThreadChange change = thread.getLastChange();
        int index = -1;
        
        if (ignoreShortLivedThreads) {
            if (shownThreads.contains(thread.getThreadId())) {
                index = indexOf(thread);
            }
        } else {
            index = indexOf(thread);
        }
        
        DebugEvent event = null;
        
        if (change == ThreadChange.CREATED) {
            
            if (ignoreShortLivedThreads) {
                boolean isDead;
                synchronized (deadThreadsLock) {
                    isDead = deadThreads.contains(thread.getThreadId());
                }
                // The thread died before its creation reached the views; its TERMINATED entry will
                // later find the id missing from shownThreads and be dropped as well.
                if (isDead) {
                    tracer.debug(() -> "Ignoring start of soon to die thread " + thread);
                    return;
                }
                shownThreads.add(thread.getThreadId());
            }
            assert index < 0;
            
            // Appends at the end: with 2 threads shown, the new array has length 3 and the new
            // thread sits at index 2.
            IThreadImpl[] newThreads = new IThreadImpl[threads.length + 1];
            System.arraycopy(threads, 0, newThreads, 0, threads.length);
            newThreads[threads.length] = thread;
             
            threads = newThreads;
            event = new DebugEvent(thread, DebugEvent.CREATE);
            assert indexOf(thread) >= 0;
        } else if (change == ThreadChange.TERMINATED) {
            
            if (ignoreShortLivedThreads) {
                Long id = thread.getThreadId();
                synchronized (deadThreadsLock) {
                    // The pending-death mark is removed here, so deadThreads only holds ids whose
                    // termination has not been handled yet.
                    deadThreads.remove(id);
                }
                
                // A thread that was never shown has nothing to remove and no event to send.
                if (!shownThreads.remove(id)) {
                    assert index < 0;
                    return;
                }
            }

            assert index >= 0;
            // Copies around the removed slot: for length 4 and index 1, element 0 stays, and
            // elements 2 and 3 move to positions 1 and 2 of a length-3 array.
            IThreadImpl[] newThreads = new IThreadImpl[threads.length - 1];
            System.arraycopy(threads, 0, newThreads, 0, index);
            System.arraycopy(threads, index + 1, newThreads, index, threads.length - index - 1);
            threads = newThreads;
            event = new DebugEvent(thread, DebugEvent.TERMINATE);
            assert indexOf(thread) < 0;
        } else {
            // A state change for a thread that is not shown belongs to a thread whose CREATED
            // entry was skipped, so it is dropped as well.
            if (ignoreShortLivedThreads && index < 0) {
                tracer.debug(() -> "Ignoring change of soon to die thread " + thread);
                return;
            }
            assert index >= 0;
            // The element already in threads takes over the new state, so views keep holding the
            // same IThread object.
            threads[index].copyFrom(thread);
            // Threads retagged by sendChanged get no event of their own; the target-level event
            // queued after them covers the whole batch.
            if (change != ThreadChange.RESUMED_BY_RESUME_ALL && change != ThreadChange.SUSPENDED_BY_SUSPEND_ALL) {
                event = threads[index].getSuspendOrResumeEvent();
            }
        }
        if (event != null) {
            DebugEvent innerEvent = event;
            tracer.debug(() -> "Queueing " + innerEvent);
            // run picks this up on its next pass, ahead of updateQueue, then fires it and waits
            // for the views.
            eventQueue.add(new DebugEvent[] { event });
        }
    }

    /**
     * Runs on the polling thread until the target is terminated and both queues are empty. Each
     * pass takes one entry, with eventQueue first: an IThreadImpl goes to handleThread, while a
     * DebugEvent or DebugEvent array is fired and then waited on until the viewer confirms it.
     */
    @Override
    public void run() {        
        boolean tracedTimeoutWarning = false;
        // waitTime is declared outside the loop, so it shrinks for the rest of the run and never
        // recovers: 3000 ms, then 2850 after the first timeout, 2707 after the next, down to the
        // 20 ms floor.
        int waitTime = 3000;
        int minWait = 20;
        double waitDecay = 0.95;
        while (!updateQueue.isEmpty() || !eventQueue.isEmpty() || !debugTarget.isTerminated()) {
            try {
                Object packet = null;
                if (!eventQueue.isEmpty()) {
                    packet = eventQueue.remove(0);
                }
                if (packet == null) {
                    synchronized (updateQueue) {
                        if (updateQueue.isEmpty()) {
                            // The bounded wait lets the loop condition be rechecked every two
                            // seconds, so the thread exits after termination even if nothing more
                            // is queued.
                            updateQueue.wait(2000);
                        }
                        if (!updateQueue.isEmpty()) {
                            packet = updateQueue.remove(0);
                        }
                    }
                    // Only handleThread on this same thread fills eventQueue, so it cannot have
                    // gained entries since the check above.
                    assert eventQueue.isEmpty();
                }
                if (packet != null) {
                    // Reset for every entry; handling an IThreadImpl leaves it null, so nothing is
                    // fired on that pass.
                    toWaitFor = null;
                    if (packet instanceof DebugEvent[]) {
                        toWaitFor = (DebugEvent[]) packet;
                    } else if (packet instanceof DebugEvent) {
                        toWaitFor = new DebugEvent[] { (DebugEvent) packet };
                    } else if (packet instanceof IThreadImpl) {
                        IThreadImpl thread = (IThreadImpl) packet;
                        handleThread(thread);
                    }
                    int nrTimedOut = 0;
                    if (toWaitFor != null) {
                        DebugPlugin.getDefault().fireDebugEventSet(toWaitFor);
                        synchronized (uiUpdateLock) {
                            // Waiting ends when modelChanged clears toWaitFor, the target
                            // disconnects, no listener is registered, or a timeout is allowed to
                            // end it.
                            while (toWaitFor != null && !debugTarget.isDisconnected()) {
                                // Without listeners no viewer delta will ever arrive, so waiting
                                // would only run into timeouts.
                                if (!debugTarget.getDebugViewController().hasRegisteredListeners()) {
                                    tracer.debug(() -> "Omitted wait for " + Arrays.toString(toWaitFor) + " because no listener is registered");
                                    toWaitFor = null;
                                    continue;
                                }
                                uiUpdateLock.wait(waitTime);
                                if (toWaitFor != null) {
                                    nrTimedOut++;
                                    waitTime = Math.max((int) (waitTime * waitDecay), minWait);
                                    int waitTimef = waitTime;
                                    tracer.debug(() -> "Waited more than " + waitTimef + " ms" + " for " + Arrays.toString(toWaitFor));
                                    // From the second timeout on for the same events, one warning
                                    // is logged per run, and waiting is abandoned only if
                                    // timeoutOnModelChanges is set; otherwise it continues at ever
                                    // shorter intervals.
                                    if (nrTimedOut > 1) {
                                        if (!tracedTimeoutWarning) {
                                            Trace.warn("Waited for more than 6 seconds for " + Arrays.toString(toWaitFor));
                                            tracedTimeoutWarning = true;
                                        }
                                        if (timeoutOnModelChanges) {
                                            toWaitFor = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure is logged and the loop goes on, so a single bad entry does not stop
                // all later UI updates.
                Trace.error("Error during UI update", th);
            }
        }
    }
    
    
    @Override
    public void debugViewUpdatesStarted() {
        // Nothing to do here
    }
    
    /**
     * Called with viewer deltas. It ends the wait in run only for a delta shaped launch manager,
     * then one launch, then one debug target. For a thread event, the target's single child delta
     * must hold that same thread object; for any other event, the target element must be the event
     * source. Only the first pending event is checked.
     */
    public void modelChanged(IModelDelta delta) {
        tracer.debug(() -> "Waiting on " + Arrays.toString(toWaitFor));
        tracer.debug(() -> delta.toString());
        if (toWaitFor == null) {
            return;
        }
        if (!(delta.getElement() instanceof LaunchManager)) {
            return;
        }
        IModelDelta[] children = delta.getChildDeltas();
        if (children.length != 1) {
            return;
        }
        IModelDelta managerDelta = children[0];
        if (!(managerDelta.getElement() instanceof ILaunch)) {
            return;
        }
        children = managerDelta.getChildDeltas();
        if (children.length != 1) {
            return;
        }
        IModelDelta launchDelta = children[0];
        if (!(launchDelta.getElement() instanceof AbstractSapJvmDebugTarget)) {
            return;
        }
        assert toWaitFor.length >= 1;
        DebugEvent event = toWaitFor[0];
        boolean finished = false;
        if (event.getSource() instanceof IThreadImpl) {
            if (launchDelta.getElement() instanceof AbstractSapJvmDebugTarget) {
                children = launchDelta.getChildDeltas();
                if (children.length == 1) {
                    IModelDelta threadDelta = children[0];
                    finished = threadDelta.getElement() == event.getSource();
                }
            }
        } else {
            finished = launchDelta.getElement() == event.getSource();
        }
        if (finished) {
            // Clearing toWaitFor under uiUpdateLock is what makes the while loop in run stop after
            // it wakes.
            synchronized (uiUpdateLock) {
                tracer.debug(() -> "Stopped waiting on " + Arrays.toString(toWaitFor));
                uiUpdateLock.notifyAll();
                toWaitFor = null;
            }
        }
    }
    
    @Override
    public void debugViewUpdatesFinished() {
        // Nothing to do
    }
    
    @Override
    public synchronized boolean hasThreads() {
        // Reports no threads after disconnect even if the array still holds entries.
        return (!debugTarget.isDisconnected()) && threads.length > 0;
    }

    @Override
    public synchronized IThread[] getThreads() {
        return threads;
    }
    
    /**
     * True when the target is alive and at least one thread is suspended.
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
    
    /**
     * True when the target is alive and at least one thread is running.
     */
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
     * True when every thread is suspended, and also when there are no threads or the target is
     * terminated.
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
        // Only sends the request; the new thread states arrive later through thread packets.
        debugTarget.resumeAllThreads();
    }

    @Override
    public void suspendAll() {
        debugTarget.suspendAllThreads();
    }
    
    @Override
    public void clearVariableAndExpressionsList() {
        // With variableList null, getFrameVariables returns a loading placeholder, and waiters in
        // getVariableFields wake and stop waiting.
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
        // The hover UI is told about the new packet after the lock is released.
        SourceCodeHover.expressionsUpdated(packet, debugTarget);
    }
    
    /**
     * Returns a wrapper for the first top-level hover node whose name exactly equals the
     * expression, using its index as the start of its path; returns null when no packet is stored
     * or nothing matches.
     */
    @Override
    public IVariableImpl getHoverExpression(String expression) {
        synchronized (EXPR_LOCK) {
            if (hoverExpressionsList != null) {
                for (int i = 0; i < hoverExpressionsList.getVariableCount(); i++) {
                    VariableNode node = hoverExpressionsList.getVariable(i);
                    if (node.getName().equals(expression)) {
                        return new IVariableImpl(debugTarget, node, null, i, hoverExpressionsList.getThreadId(), hoverExpressionsList.getFrameIndex(), IVariableImpl.Type.HOVER_EXPRESSION);
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }
    
    @Override
    public IVariableImpl getValidHoverExpression(String expression) {
        synchronized (EXPR_LOCK) {
            if (hoverExpressionsList != null) {
                for (int i = 0; i < hoverExpressionsList.getVariableCount(); i++) {
                    
                    // Failed evaluations are skipped, so a failed entry never hides a later valid
                    // entry with the same name.
                    if(hoverExpressionsList.hasEvaluationFailed(i)){
                        continue;
                    }
                    VariableNode node = hoverExpressionsList.getVariable(i);
                    if (node.getName().equals(expression)) {
                        return new IVariableImpl(debugTarget, node, null, i, hoverExpressionsList.getThreadId(), hoverExpressionsList.getFrameIndex(), IVariableImpl.Type.HOVER_EXPRESSION);
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }
    
    /**
     * Builds a request to expand or collapse the named hover node for the packet's thread and
     * frame. It returns null when no packet is stored, no name matches, or the node has no fields
     * to expand.
     */
    @Override
    public HoverExpressionExpansionPacket setExpandHoverExpression(String expression, boolean expand){
        synchronized (EXPR_LOCK) {
            if (hoverExpressionsList != null) {
                for (int i = 0; i < hoverExpressionsList.getVariableCount(); i++) {
                    VariableNode node = hoverExpressionsList.getVariable(i);
                    if (node.getName().equals(expression)) {
                        if(node.getFieldCount() == 0){
                            return null;
                        }
                        IVariableImpl var = new IVariableImpl(debugTarget, node, null, i, hoverExpressionsList.getThreadId(), hoverExpressionsList.getFrameIndex() ,IVariableImpl.Type.HOVER_EXPRESSION);
                        return new HoverExpressionExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(), expand, var.getPath());
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    @Override
    public void updateVariableState(LocalVariableTreePacket packet) {
        boolean varibaleStateChanged = false;
        synchronized (VARS_LOCK) {
            // The change flag is computed against the previous packet before it is replaced; the
            // selection sent to the views comes from the new packet.
            varibaleStateChanged= !equalVariableList(packet, this.variableList);
            variableList = packet;
            VARS_LOCK.notifyAll();
        }
        DebuggingViewsController.getInstance().fireVariablesViewRfrSelUpdate(getSelection(packet), varibaleStateChanged);
    }
    
    /**
     * Lists are equal when they are the same object, or non-null with the same count and each
     * top-level node equal in turn.
     */
    private boolean equalVariableList(LocalVariableTreePacket list1, LocalVariableTreePacket list2) {
        if(list1 == list2){
            return true;
        }
        if(list1 == null || list2 == null || list1.getVariableCount() != list2.getVariableCount()){
            return false;
        }
        for(int i =0; i<list1.getVariableCount(); i++){
           if(!compareVariableNode(list1.getVariable(i), list2.getVariable(i))){
               return false;
           }
        }
        return true;
    }

    /**
     * Compares two trees recursively by field count, equalsIgnoreSelection and each child, so a
     * change that touches only selection does not count as a variable state change. A field count
     * of -1 makes the child loop run zero times.
     */
    private boolean compareVariableNode(VariableNode n1, VariableNode n2) {
        if(n1 == n2) {
            return true;
        }
        if(n1 == null || n2 == null || n1.getFieldCount() != n2.getFieldCount() ){
            return false;
        }
        if(!n1.equalsIgnoreSelection(n2)){
            return false;
        }
        for(int i =0; i< n1.getFieldCount(); i++){
           if(!compareVariableNode(n1.getField(i), n2.getField(i))){
               return false;
           }
        }
        return true;
    }

    @Override
    public boolean hasFrameVariables(long threadId, int frameDepth) {
        boolean hasVariables;
        synchronized (VARS_LOCK) {
            // Answered from the most recent local variable packet; with no packet stored the
            // answer is false.
            hasVariables = variableList != null ? (variableList.getVariableCount() > 0) : false;
        }
        return hasVariables;
    }
    
    /**
     * Wraps each top-level node as a LOCAL variable for the given thread and frame. Before any
     * packet, or after clearVariableAndExpressionsList, it returns one loading placeholder.
     */
    @Override
    public IVariable[] getFrameVariables(long threadId, int frameDepth) {
        synchronized (VARS_LOCK) {
            if (variableList != null) {
                IVariableImpl[] result = new IVariableImpl[variableList.getVariableCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = new IVariableImpl(debugTarget, variableList.getVariable(i), null, i, threadId, frameDepth, IVariableImpl.Type.LOCAL);
                }
                return result;
            } else {
                return new IVariable[] { new LoadingVariableNode(debugTarget) };
            }
        }
    }
    
    @Override
    public String getVariableSelectionText() {
        synchronized (VARS_LOCK) {
            if (variableList != null) {
                return variableList.getStringOfSelection();
            }
            // An empty string stands for no selection when no packet is stored.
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
     * Picks the packet that matches the variable's kind and resolves its children from there. For
     * locals whose packet still has a negative frame index, it waits on VARS_LOCK up to one second
     * at a time, and gives up after six waits or once the list is cleared.
     */
    @Override
    public IVariable[] getVariableFields(long threadId, int frameDepth, IVariableImpl var) {
        if(var.isExpression()){
            synchronized (EXPR_LOCK) {
                return getFields(debugTarget.getExprController().getExpressionsPacket(), threadId, frameDepth, var);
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
                    // VARS_LOCK is released while waiting, so variableList may be a newer packet
                    // on each check of this condition.
                    while (variableList.getFrameIndex() < 0) {
                        try {
                            VARS_LOCK.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        tries++;
                        if (variableList == null || tries > 5) {
                            break;
                        }
                    }
                    return getFields(variableList, threadId, frameDepth, var);
                }
            }
        }
    }

    /**
     * Walks the variable's index path: the first step indexes the top-level variables, and each
     * later step indexes the fields of the previous node. For path [2, 0] it takes variable 2,
     * then that node's field 0, and wraps that node's fields. An out-of-range step, an unloaded
     * node (field count -1), a collapsed node or any exception yields a loading placeholder
     * instead.
     */
    private IVariable[] getFields(VariableTreePacket varList, long threadId, int frameDepth, IVariableImpl var) {
        if (varList != null) {
            try {
                VariableTreeNodeImpl[] path = var.getPath();
                VariableNode step = null;
                for (VariableTreeNodeImpl node : path)
                    if (step == null) {
                        if (node.getIndex() >= varList.getVariableCount()) {
                            break;
                        }
                        step = varList.getVariable(node.getIndex());
                    } else {
                        if (node.getIndex() >= step.getFieldCount()) {
                            step = null;
                            break;
                        }
                        step = step.getField(node.getIndex());
                    }
                if (step == null || step.getFieldCount() == -1 || !step.isExpanded()) {
                    return new IVariable[] { new LoadingVariableNode(var) };
                } else {
                    IVariableImpl[] result = new IVariableImpl[step.getFieldCount()];
                    for (int i = 0; i < result.length; i++) {
                        result[i] = new IVariableImpl(debugTarget, step.getField(i), var, i, threadId, frameDepth, var.getType());
                    }
                    return result;
                }
            } catch (Exception e) {
                // Falls back to the loading node below
            }
        }
        return new IVariable[] { new LoadingVariableNode(var) };
    }
    
    /**
     * Collects the selected nodes depth-first, descending only into expanded nodes whose fields
     * are loaded; each wrapper is given its parent so it carries its full path, plus the packet's
     * thread id and frame index.
     */
    private List<IVariableImpl> getSelection(VariableTreePacket list) {
        List<IVariableImpl> selection = new ArrayList<IVariableImpl>();
        VariableNode[] nodes = new VariableNode[list.getVariableCount()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = list.getVariable(i);
        }
        getSelection(nodes, null, list, selection);
        return selection;
    }

    private void getSelection(VariableNode nodes[], IVariableImpl parent, VariableTreePacket list, List<IVariableImpl> selection) {
        for (int i = 0; i < nodes.length; i++) {
            IVariableImpl var = new IVariableImpl(debugTarget, nodes[i], parent, i, list.getThreadId(), list.getFrameIndex(), IVariableImpl.Type.LOCAL);
            if (nodes[i].isSelected()) {
                selection.add(var);
            }
            if (nodes[i].isExpanded() && nodes[i].getFieldCount() != -1) {
                VariableNode children[] = new VariableNode[nodes[i].getFieldCount()];
                for (int c = 0; c < children.length; c++)
                    children[c] = nodes[i].getField(c);
                getSelection(children, var, list, selection);
            }
        }
    }
    
 
    /**
     * Rebuilds a saved expansion path against the current variable list, refreshing each step's
     * name, object id and synthetic flag. It stops at the first index that is out of range, so for
     * [1, 3, 0] where variable 1 has only 2 fields the result holds only the step for index 1. An
     * empty path, no packet, or an out-of-range first index gives an empty array.
     */
    @Override
    public VariableTreeNodeImpl[] validateExpansionPath(VariableTreeNodeImpl[] path) {
       List<VariableTreeNodeImpl> newPath = new ArrayList<VariableTreeNodeImpl>();
       LocalVariableTreePacket list;
       synchronized (VARS_LOCK) {
           list = variableList;
       }
       if(path.length > 0 && list != null && path[0].getIndex() < list.getVariableCount()) {
           VariableNode vn = list.getVariable(path[0].getIndex());
           VariableTreeNodeImpl tvn = new VariableTreeNodeImpl(path[0].getIndex(), vn.getName(), vn.getObjectId(), vn.isSynthetic());
           newPath.add(tvn);
           for( int i=1; i< path.length; i++) {
               if(vn.getFieldCount() <= path[i].getIndex()){
                   break;
               }
               vn = vn.getField(path[i].getIndex());
               tvn = new VariableTreeNodeImpl(path[i].getIndex(), vn.getName(), vn.getObjectId(), vn.isSynthetic());
               newPath.add(tvn);
           }
       }
       return newPath.toArray(new VariableTreeNodeImpl[newPath.size()]);
   }

}
