package com.sap.jvm.profiling.util.thread;

import com.sap.jvm.tracing.Trace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Simple interface to immediately execute Runnables on a thread.
 * A RunWaiter can be used to asynchronously wait on the execution of a Runnable.
 * Runnables can be encapsulated in VoidRunnables to allow objects other than void to be returned by the running thread.
 * The executing threads are created on demand and idle threads are reused.
 */
public final class ThreadRunner<T> {
    /**
     * Shared by all instances, so thread names are numbered from 1 across the whole process.
     */
    private static AtomicLong id = new AtomicLong();
    private static final ExecutorService executerService;
    static {
        // A core size of 0 with a SynchronousQueue means nothing is ever queued. Each submit goes
        // to an idle thread or to a newly created one, and idle threads end after 1 second. This
        // pool is shared by all ThreadRunner instances.
        executerService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, //Thread pool without upper limit
                1, TimeUnit.SECONDS, //Thread keep alive time
                new SynchronousQueue<Runnable>(), //Queue type - simple since there is no upper limit
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "Profiling Thread " + id.addAndGet(1));
                        // Daemon threads, so unfinished runs never keep the JVM alive.
                        t.setDaemon(true);
                        return t;
                    }
                });
    }
    
    /**
     * Create a thread that runs a given Runnable and return a RunWaiter that can be used to wait for the finishing of the other thread.
     * @param runnable Runnable to execute
     * @return RunWaiter that can be waited upon to get the result of the execution of the given Runnable
     */
    public static RunWaiter<Void> run(Runnable runnable) {
        // The result is always null, and anything the runnable throws is available through
        // getThrowable().
        return new ThreadRunner<Void>().run(new VoidRunnable<Void>() {
            public Void run() throws Throwable {
                runnable.run();
                return null;
            }
        });
    }
    
    /**
     * Create a thread in which the given Runnable is executed.
     * Exceptions are logged to Trace.
     * @param runnable Runnable to execute
     */
    public static void runAndLog(final Runnable runnable) {
        // Everything is caught and traced inside the task, so the internal waiter always finishes
        // without a throwable. No waiter is returned.
        new ThreadRunner<Void>().run(new VoidRunnable<Void>() {
            public Void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    Trace.error("Expception occured", t);
                }
                return null;
            }
        });
    }
    
    /**
     * Create a thread in which the given Runnable is executed.
     * RunWaiter can be used to asynchronously wait on the execution of the Runnable.
     * When an exception is thrown from the Runnable, RunWaiter will return null by getResult() and getThrowable() will return the Exception.
     * @param runnable Runnable to execute
     * @return RunWaiter that can be waited upon to get the result of the execution of the given Runnable, use getResult() to access the result object. 
     */
    public RunWaiter<T> run(final VoidRunnable<T> runnable) {
        // Created before submit so it already exists when the pool thread calls finish.
        final RunWaiter<T> waiter = new RunWaiter<T>();

        executerService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Throwable, not Exception, is caught so that Errors also finish the waiter.
                    // Otherwise getResult() callers would block forever.
                    waiter.finish(null, runnable.run());
                } catch (Throwable t) {
                    waiter.finish(t, null);
                }
            }
        });
        
        return waiter;
    }
    
    /**
     * Create a thread in which the given Runnable is executed with the given parameter.
     * RunWaiter can be used to asynchronously wait on the execution of the Runnable.
     * When an exception is thrown from the Runnable, RunWaiter will return null by getResult() and getThrowable() will return the Exception.
     * @param param parameter passed to the Runnable
     * @param runnable Runnable to execute
     * @return RunWaiter that can be waited upon to get the result of the execution of the given Runnable, use getResult() to access the result object. 
     */
    public RunWaiter<T> run(final int param, final IntRunnable<T> runnable) {
        final RunWaiter<T> waiter = new RunWaiter<T>();

        // Same as run(VoidRunnable), with param passed through unchanged.
        executerService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    waiter.finish(null, runnable.run(param));
                } catch (Throwable t) {
                    waiter.finish(t, null);
                }
            }
        });
        
        return waiter;
    }
}
