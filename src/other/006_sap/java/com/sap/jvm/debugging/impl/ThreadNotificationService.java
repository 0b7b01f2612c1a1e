/*
 * Runs queued tasks one after another on a single daemon thread and forwards each non-null
 * ThreadChanges result to the ThreadStateListener. ThreadManager relies on this to keep all of its
 * state on this one thread. The loop polls with a timeout so the stop flag is checked regularly. A
 * VMDisconnectedException from a task ends the loop, and the listener is then told that the VM
 * disconnected.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.jdi.VMDisconnectedException;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ThreadNotificationService implements Runnable{
    
    private final BlockingQueue<FutureTask<ThreadChanges>> queue;
    private volatile boolean stopped = false;
    /**
     * Upper bound on how long the loop waits for a task before checking the stopped flag again.
     */
    private static final long POLLING_PERIOD_MS = 500L;
    private final ThreadStateListener threadListener;
    private final Debugger debugger;
    private final Thread notificationThread;
    private final Tracer tracer;
    
    public ThreadNotificationService(ThreadStateListener threadListener, Debugger debugger, Object context, String sessionSuffix){
        super();
        this.queue = new LinkedBlockingQueue<FutureTask<ThreadChanges>>();
        this.threadListener = threadListener;
        this.debugger = debugger;
        tracer = TracerFactory.get(context, "com.sap.jvm.debugging.core.thread.notification");
        if (sessionSuffix == null) sessionSuffix = "";
        // The daemon flag lets the JVM exit even while this thread is still waiting on the queue.
        notificationThread = new Thread(this, "ThreadNotificationService"+sessionSuffix);
        notificationThread.setDaemon(true);
    }
    
    /**
     * Puts the start task ahead of any tasks queued before start, then starts the thread; the lock
     * keeps add calls from slipping in while the queue is reordered. Thread.start allows only one
     * call.
     */
    public synchronized void start(Callable<ThreadChanges> task){
        ArrayList<FutureTask<ThreadChanges>> tasks = new ArrayList<FutureTask<ThreadChanges>>();
        queue.drainTo(tasks);
        this.queue.add(new FutureTask<ThreadChanges>(task));
        this.queue.addAll(tasks);
        
        this.notificationThread.start();
    }

    private boolean handleTask(){
        FutureTask<ThreadChanges> task = null;
        try {
            task = this.queue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
            if (task == null) return false;
            // The task runs directly on this thread, so get() returns right away with its result
            // or its failure.
            task.run();
            ThreadChanges changes = task.get();
            // A null result, as returned by query tasks, is not passed to the listener.
            if (changes == null) return false;
            this.threadListener.threadStateChanged(debugger, changes);
            return true;
        } catch (ExecutionException e) {
            Throwable t = e.getCause();
            // A disconnected VM ends the run loop instead of being logged as a warning.
            if (t instanceof VMDisconnectedException){
                stopped = true;
                return false;
            }
            tracer.warn("Exception while running task: %s", t, task);
            return false;
        } catch (Exception e){
            if (task == null){
                tracer.warn("Exception while waiting for task", e);
            } else {
                tracer.warn("Exception while running task: %s", e, task);
            }
            return false;
        }
    }

    
    public void run() {
        while (!stopped){
            this.handleTask();
        }
        this.threadListener.vmDisconnected();
    }
    
    public void stop(){
        stopped = true;
    }

    public synchronized void add(FutureTask<ThreadChanges> task){
        QueueHelper.put(this.queue, task);
    }
    
    public synchronized void add(Callable<ThreadChanges> task){
        QueueHelper.put(this.queue, new FutureTask<ThreadChanges>(task));
    }

    public boolean isInNotificationThread(){
        return Thread.currentThread() == notificationThread;
    }

}
