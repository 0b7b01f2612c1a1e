/*
 * Tracks the debuggee's threads as handles keyed by thread uniqueID, along with which of them
 * count as running and which have a pending step request. Thread start, death, VM start, step and
 * breakpoint events arrive on the notification thread and update this state directly. Public
 * commands such as suspend, resume and step are queued as Callables on the
 * ThreadNotificationService, so all shared maps are touched only from that one thread. After most
 * changes, updateAllThreadsImpl rebuilds the handle map from vm.allThreads(), carrying over
 * stepping state and breakpoint hits from the previous handles.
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
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ThreadManager {
    
    /**
     * Handles keyed by ThreadReference.uniqueID(); updateAllThreadsImpl replaces every entry with
     * a fresh handle on each refresh, so stored handles go stale after any update.
     */
    private final HashMap<Long, ThreadHandleImpl> threads;
    /**
     * Ids of threads treated as running; rebuilt on each refresh and consulted there to decide the
     * running flag passed to each new handle.
     */
    private final HashSet<Long> runningThreads;
    /**
     * At most one pending StepRequest per thread id; having an entry is what canStep and abortStep
     * treat as "already stepping".
     */
    private final HashMap<Long, StepRequest> stepRequests;
    private final VirtualMachine vm;
    private final ThreadStartRequest startRequest;
    private final ThreadDeathRequest stopRequest;
    private final ThreadNotificationService notificationService;
    /**
     * Set only after daemonField has been assigned, so a reader that sees true also sees the
     * lookup result; null with the flag set means no usable field was found.
     */
    private volatile boolean daemonFieldInitialized = false;
    private Field daemonField = null;
    private final Tracer tracer;
    private final ExpressionEvaluationManager expressionManager;
    private final DebuggerImpl debugger;
    
    
    public ThreadManager(DebuggerImpl debugger, ThreadNotificationService notificationService, VirtualMachine vm, ExpressionEvaluationManager expressionManager, Object context) throws IOException{
        super();
        
        this.debugger = debugger;
        tracer = TracerFactory.get(context, "com.sap.jvm.debugging.impl.threadmanager");
        threads = new HashMap<Long,ThreadHandleImpl>();
        runningThreads = new HashSet<Long>();
        stepRequests = new HashMap<Long,StepRequest>();
        this.notificationService = notificationService;
        this.vm = vm;
        this.expressionManager = expressionManager;
        // Both requests are created and enabled here, and the event handlers compare
        // event.request() against these exact objects to reject events from any other request.
        startRequest = vm.eventRequestManager().createThreadStartRequest();
        stopRequest = vm.eventRequestManager().createThreadDeathRequest();
        startRequest.setSuspendPolicy(1);
        stopRequest.setSuspendPolicy(1);
        startRequest.enable();
        stopRequest.enable();
    }
    
    public DebuggerImpl getDebugger(){
        return debugger;
    }
    
    public ExpressionEvaluationManager getExpressionManager(){
        return expressionManager;
    }
    
    public ThreadHandle handleThreadStartEvent(ThreadStartEvent event){
        assert(notificationService.isInNotificationThread());
        // An event raised by a different request is only traced; the caller receives null and no
        // state changes.
        if(event.request() != startRequest){
            if(tracer.on()) tracer.tr("Got thread start event for thread '" + event.thread().name() + "'@" + event.thread().uniqueID() + ", but had the wrong request.");
            return null;
        }

        ThreadHandleImpl handle = new ThreadHandleImpl(this, event.thread(), true, null, false, false);
        
        // put replaces any existing handle for the id; the expression manager is told about the
        // thread only the first time it is seen, for example not again if handleVmStart already
        // registered it.
        boolean isNew = threads.put(handle.getId(), handle) == null;
        if (isNew){
            expressionManager.threadStarted(handle.getId());
        }
        
        if(tracer.on()) tracer.tr("Got thread start event for thread '" + handle.getName() + "'@" + handle.getId() + " which is "+(isNew ? "new" : "old"));
        runningThreads.add(handle.getId());
        // The thread is resumed only after it has been recorded as known and running.
        handle.resumeByVmImpl();
        handle.resumeImpl();
        return handle;
    }
    
    public ThreadHandle[] handleVmStart(){
        assert(notificationService.isInNotificationThread());
        // Register all threads currently present in the VM
        for (ThreadReference thread : vm.allThreads()){
            ThreadHandleImpl handle = new ThreadHandleImpl(this, thread, true, null, false, false);
            // Expects to run once, before any thread is registered; every thread in the VM is
            // registered as running.
            assert(!threads.containsKey(handle.getId()));
            threads.put(handle.getId(), handle);
            expressionManager.threadStarted(handle.getId());
            runningThreads.add(handle.getId());
        }
        if(tracer.on()){
            for (ThreadHandleImpl handle : this.threads.values()){
                tracer.tr("Got VM start event with thread '" + handle.getName() + "'@" + handle.getId());
            }
        }
        // Returns every known handle, not only the ones added by this call.
        return threads.values().toArray(new ThreadHandle[threads.size()]);
    }
    
    public ThreadHandle handleThreadDeathEvent(ThreadDeathEvent event){
        assert(notificationService.isInNotificationThread());
        
        if(event.request() != stopRequest){
            if(tracer.on()) tracer.tr("Got thread stop event for thread '" + event.thread().name() + "'@" + event.thread().uniqueID() + ", but had the wrong request.");
            return null;
        }
        
        // A fresh handle is built from the event rather than taken from the map, so the returned
        // handle exists even if the thread was never registered; threadStopped is called either
        // way.
        ThreadHandleImpl handle = new ThreadHandleImpl(this, event.thread(), true, null, false, false);
        boolean wasPresent = threads.remove(Long.valueOf(handle.getId())) != null;
        expressionManager.threadStopped(handle.getId());
        if(tracer.on()) tracer.tr("Got thread stop event for thread '" + handle.getName() + "'@" + handle.getId() + " which was "+(wasPresent ? "present" : "not present"));
        runningThreads.remove(handle.getId());
        handle.resumeByVmImpl();
        handle.resumeImpl();
        return handle;
    }
    
    public void handleBreakpoints(ArrayList<AbstractBreakpoint> breakpoints, ArrayList<ThreadReference> breakpointThreads, HashMap<ThreadReference, ObjectReference> exceptions, boolean suspendAll){
        assert(notificationService.isInNotificationThread());
        // With suspendAll, every pending step is cancelled and no thread stays marked running;
        // otherwise only the threads that hit a breakpoint lose their step and running mark.
        if (suspendAll){
            for (ThreadHandle thread : this.getAllThreadsInternal()){
                this.abortStep(thread, "Breakpoint With Suspsend All");
            }
            runningThreads.clear();
        } else {
            for (ThreadReference thread : breakpointThreads){
                ThreadHandle handle = threads.get(thread.uniqueID());
                
                // Abort all running steps if they hit a breakpoint
                if (handle != null){
                    this.abortStep(handle, "Breakpoint");
                }
                runningThreads.remove(thread.uniqueID());
            }
        }
        // -1 is passed as stepEndedThread to mark no thread as having finished a step; the
        // breakpoint lists are matched to threads inside updateAllThreadsImpl.
        updateAllThreadsImpl(breakpoints, breakpointThreads, exceptions, -1);
    }
    
    public void handleStepEvent(StepEvent event){
        assert(notificationService.isInNotificationThread());
        // The step request was created with a count filter of 1, so it is removed and disabled
        // after its single event, and the thread is refreshed as the one whose step ended.
        assert(stepRequests.containsKey(event.thread().uniqueID()));
        stepRequests.remove(event.thread().uniqueID());
        event.request().disable();
        runningThreads.remove(event.thread().uniqueID());
        this.updateAllThreads(event.thread().uniqueID());
    }
    
    private void updateAllThreads(long stepEndedThread){
        this.updateAllThreadsImpl(Collections.<AbstractBreakpoint>emptyList(), Collections.<ThreadReference>emptyList(), Collections.<ThreadReference, ObjectReference>emptyMap(), stepEndedThread);
    }
    
    /**
     * Rebuilds threads and runningThreads from the VM's current thread list, using copies of the
     * old state to carry per-thread information forward. breakpoints and breakpointThreads are
     * parallel lists matched by index, and stepEndedThread is the id whose step just finished, or
     * -1.
     */
    private void updateAllThreadsImpl(List<AbstractBreakpoint> breakpoints, List<ThreadReference> breakpointThreads, Map<ThreadReference, ObjectReference> exceptions, long stepEndedThread){
        assert(notificationService.isInNotificationThread());
        
        HashMap<Long,ThreadHandleImpl> oldThreads = new HashMap<Long,ThreadHandleImpl>(threads);
        HashSet<Long> oldRunningThreads = new HashSet<Long>(runningThreads);
        
        // The copy is made only when tracing is on and is used only for the before/after
        // difference logged at the end.
        HashMap<Long,ThreadHandle> copy = tracer.on() ? new HashMap<Long, ThreadHandle>(threads) : null;
        boolean knownDumped = false;
        threads.clear();
        runningThreads.clear();
        for (ThreadReference thread : vm.allThreads()){
            ThreadHandleImpl oldHandle = oldThreads.get(thread.uniqueID());
            // Threads the manager has not seen yet are skipped rather than added; a thread enters
            // the map only through handleVmStart or a thread start event.
            if (oldHandle == null){
                if (tracer.on()){
                    tracer.tr("Thread '" + thread.name() + "'@" + thread.uniqueID() + " was ignored during update since it was not known already");
                    if (!knownDumped){
                        knownDumped = true;
                        tracer.tr("The following "+oldThreads.size()+ " threads are already known:");
                        for (ThreadHandleImpl thr : oldThreads.values()){
                            tracer.tr("    Thread '" + thr.getName() + "'@"+thr.getId());
                        }
                        tracer.tr("The following "+oldThreads.size()+" ids are already known:");
                        for (long id : oldThreads.keySet()){
                            tracer.tr("    Id "+id);
                        }
                    }
                }
                continue;
            }
            boolean stepping = false;
            // The stepping flag is carried over only for threads that were marked running; a
            // suspended thread always gets a handle that is not stepping.
            boolean asRunning = (oldRunningThreads.contains(thread.uniqueID()));
            if (asRunning){
                if (oldHandle.isStepping()){
                    stepping = true;
                }
            }
            
            // The exception lookup uses the ThreadReference as a key, so a thread missing from the
            // map gets null.
            ThreadHandleImpl handle = new ThreadHandleImpl(this, thread, asRunning, exceptions.get(thread), stepping, thread.uniqueID() == stepEndedThread);
            if (asRunning){
                runningThreads.add(thread.uniqueID());
            } else {
                // A thread not tracked as running still counts as running if it is not suspended
                if (!handle.isSuspended()){
                    runningThreads.add(thread.uniqueID());
                }
            }
            
            // Keep the breakpoints hit only while the thread stays at the same location
            if (handle.isSuspended() && oldHandle.getBreakpointsHit().length > 0){
                if (handle.equalsLocation(oldHandle)){
                    handle.setBreakpointsHit(oldHandle.getBreakpointsHit());
                    // Keep old exception if one exists
                    if (oldHandle.getException() != null && handle.getException() == null){
                        handle.setException(oldHandle.getException());
                    }
                }
            }
            threads.put(handle.getId(), handle);
            
            // Matching uses reference identity (==). Example: breakpoints [b1, b2, b3] with
            // breakpointThreads [t1, t2, t1] gives t1 the hits [b1, b3] and t2 [b2].
            ArrayList<Breakpoint> threadBreakpoints = new ArrayList<Breakpoint>();
            for (int i = 0; i < breakpoints.size(); ++i){
                if (breakpointThreads.get(i) == thread){
                    threadBreakpoints.add(breakpoints.get(i));
                }
            }
            if (!threadBreakpoints.isEmpty()){
                // New hits replace any hits carried over from the old handle just above.
                handle.setBreakpointsHit(threadBreakpoints.toArray(new Breakpoint[threadBreakpoints.size()]));
            }
        }

        if (tracer.on() && copy != null){
            for (long id : copy.keySet()){
                if (!threads.containsKey(id)){
                    tracer.tr("After update the old thread '"+copy.get(id).getName() + "'@"+copy.get(id).getId()+ " was no longer present in the new thread list");
                }
            }
            
            for (long id : threads.keySet()){
                if (!copy.containsKey(id)){
                    tracer.tr("After update the new thread '"+threads.get(id).getName() + "'@"+threads.get(id).getId()+ " was not already present in the old thread list");
                }
            }
        }
        
    }
    
    /**
     * Runs getAllThreadsInternal on the notification thread and blocks until it finishes. Calling
     * it on that thread would wait on a task that only that thread can run. An interrupt during
     * the wait is ignored and the wait is retried, and a failure in the task is rethrown as a
     * RuntimeException.
     */
    public ThreadHandle[] getAllThreads(){
        final ThreadListSnapshot result = new ThreadListSnapshot();
        FutureTask<ThreadChanges> task = new FutureTask<ThreadChanges>(new Callable<ThreadChanges>() {
            
            public ThreadChanges call() throws Exception {
                result.result = getAllThreadsInternal();
                
                // Returning null means handleTask does not notify the listener for this query.
                return null;
            }
        });
        // Run on the notification thread and wait for the result
        notificationService.add(task);
        while (true){
            try {
                task.get();
                break;
            } catch (InterruptedException e){
            } catch (ExecutionException e){
                throw new RuntimeException(e);
            }
        }
        return result.result;
    }
    
    
    /**
     * A mutable holder, because the anonymous Callable cannot assign to a local variable of the
     * enclosing method.
     */
    private static class ThreadListSnapshot{
        private ThreadHandle[] result;
    }
    
    
    /**
     * The array is taken before the refresh, so it holds the handles as they were before
     * updateAllThreads replaces them in the map.
     */
    public ThreadHandle[] getAllThreadsInternal(){
        assert(notificationService.isInNotificationThread());
        ThreadHandle[] result = threads.values().toArray(new ThreadHandle[threads.size()]);
        this.updateAllThreads(-1);
        return result;
    }
    
    
    /**
     * Queued rather than run directly, so the listener receives the resulting ThreadChanges from
     * the notification thread.
     */
    public void resumeAll(){
        notificationService.add(new Callable<ThreadChanges>() {
            
            public ThreadChanges call() throws Exception {
                runningThreads.clear();
                for (ThreadReference thread : vm.allThreads()){
                    while (thread.suspendCount() > 1) thread.resume();
                    thread.setStackTracker(new StackTracker());
                    runningThreads.add(thread.uniqueID());
                }
                vm.resume();
                updateAllThreads(-1);
                return ThreadChanges.createForChanged(getAllThreadsInternal());
            }
        });
    }
    
    
    public void suspendAll(){
        notificationService.add(new Callable<ThreadChanges>() {
            
            public ThreadChanges call() throws Exception {
                // Cancels each pending step before suspending, so no step event fires for a thread
                // that the user has just stopped.
                for (ThreadHandle thread : getAllThreadsInternal()){
                    abortStep(thread, "Suspend All");
                }
                runningThreads.clear();
                vm.suspend();
                updateAllThreads(-1);
                return ThreadChanges.createForChanged(getAllThreadsInternal());
            }
        });
    }
    
    
    public void suspendThread(final ThreadHandleImpl thread){
        notificationService.add(new Callable<ThreadChanges>() {
            public ThreadChanges call() throws Exception {
                abortStep(thread, "Thread Suspend");
                // Unmarking the thread before the refresh means updateAllThreads treats it as
                // running only if it turns out not to be suspended.
                runningThreads.remove(thread.getId());
                thread.suspendImpl();
                updateAllThreads(-1);
                return ThreadChanges.createForChanged(getAllThreadsInternal());
            }
        });
    }
    
    
    public void resumeThread(final ThreadHandleImpl thread){
        notificationService.add(new Callable<ThreadChanges>() {
            public ThreadChanges call() throws Exception {
                // Marking the thread running before the refresh lets updateAllThreads keep its
                // running state and any stepping flag.
                runningThreads.add(thread.getId());
                thread.resumeByVmImpl();
                thread.resumeImpl();
                updateAllThreads(-1);
                return ThreadChanges.createForChanged(getAllThreadsInternal());
            }
        });
    }
    

    /**
     * A thread can step only if it is suspended, not evaluating an expression and has no pending
     * step request; each failed check is traced with its reason.
     */
    public boolean canStep(ThreadHandle thread){
        assert(notificationService.isInNotificationThread());
        if (!thread.isSuspended()){
            if(tracer.on()) tracer.tr("Could not step since thread " + thread.getName() + " is not suspended");
            return false;
        }
        
        if (expressionManager.isEvaluatingExpression(thread.getId())){
            if(tracer.on()) tracer.tr("Could not step since thread " + thread.getName() + " is evaluating an expression");
            return false;
        }
        
        if (stepRequests.containsKey(thread.getId())){
            if(tracer.on()) tracer.tr("Could not step since thread " + thread.getName() + " is already stepping");
            return false;
        }
        
        return true;
    }
    
    /**
     * Does nothing except trace when the thread has no pending step; otherwise the request is
     * removed from the map and disabled, so handleStepEvent will not see it.
     */
    public void abortStep(ThreadHandle thread, String reason){
        assert(notificationService.isInNotificationThread());
        if (!stepRequests.containsKey(thread.getId())){
            if(tracer.on()) tracer.tr("Could not abort step for reason '"+reason+"' since thread " + thread.getName() + " is not stepping");
            return;
        }
        if(tracer.on()) tracer.tr("Aborting stepping for reason '"+reason+"' in thread " + thread.getName());
        
        StepRequest pendingRequest = stepRequests.remove(thread.getId());
        pendingRequest.disable();
    }
    
    public void stepThread(final ThreadHandleImpl thread, final int size, final int depth){
        notificationService.add(new Callable<ThreadChanges>() {
            
            public ThreadChanges call() throws Exception {
                // The check runs on the notification thread when the task executes, not when
                // stepThread is called, so the thread's state may have changed in between.
                if (!canStep(thread)){
                    return null;
                }
                if(tracer.on()) tracer.tr("Beging stepping in " + thread.getName() + " with depth " + depth + " and size " + size);
                StepRequest request = vm.eventRequestManager().createStepRequest(thread.getReference(), size, depth);
                // The count filter of 1 limits the request to a single step event, which
                // handleStepEvent then removes and disables.
                request.addCountFilter(1);
                request.setSuspendPolicy(1);
                assert(!stepRequests.containsKey(thread.getId()));
                stepRequests.put(thread.getId(), request);
                request.enable();
                runningThreads.add(thread.getId());
                // The stepping flag goes on the handle currently stored in the map if there is
                // one, otherwise on the handle passed in, because updateAllThreads reads it from
                // the stored handle.
                ThreadHandleImpl handle = threads.get(thread.getId());
                handle = (handle == null ? thread : handle);
                handle.setStepping(true);
                thread.resumeByVmImpl();
                thread.resumeImpl();
                updateAllThreads(-1);
                return ThreadChanges.createForChanged(getAllThreadsInternal());
            }
        });
    }

    /**
     * Reads the daemon flag of the Thread object. The boolean field may be named
     * "daemon" or "isDaemon"; it is looked up once.
     */
    public boolean isDaemonThread(ThreadReference thread){
        // The field is looked up from the first thread passed in and reused for every later
        // thread; a field is accepted only if its signature is "Z", the JVM descriptor for
        // boolean.
        if (!daemonFieldInitialized){
            ReferenceType threadType = thread.referenceType();
            Field field = threadType.fieldByName("daemon");
            if (field == null){
                field = threadType.fieldByName("isDaemon");
            }
            if (field != null && "Z".equals(field.signature())){
                daemonField = field;
            }
            daemonFieldInitialized = true;
        }
        
        BooleanValue value = null;
        if (daemonField != null){
            value = (BooleanValue)thread.getValue(daemonField);
        }
        // Returns false when no usable field was found or the read gave null.
        if (value == null){
            return false;
        }
        return value.booleanValue();
    }

}
