/*
 * Hands out a single per-JVM queue of errors, stored in an Object array obtained from native code
 * that also serves as the lock and wait object. Entries are read from slot 0, and an
 * OutOfMemoryError may be followed in the next slot by a NativeOutOfMemoryContext, which is
 * consumed with it. poll returns at once, while remove waits on the array for an entry.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.extension.java.base.NativeOutOfMemoryContext;
import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.vm.ErrorContext;
import com.sap.jvm.monitor.vm.ErrorQueue;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * A class providing a queue for errors that occurred in the JVM.
 */
public final class ErrorQueueImpl extends ErrorQueue {
    
    static {
        WithExtensionsNativeLib.load();
        // preload the classes used when taking errors from the queue
        new NativeOutOfMemoryContext();
        // Creating this also runs its static initialiser, which fills its pool of preallocated
        // contexts.
        new OutOfMemoryErrorContextImpl();
        new ErrorQueueEntryImpl(null, null);
    }
    /**
     * Set under the class lock by the first successful constructor and never cleared in this
     * class, so any later construction fails.
     */
    private static boolean isQueueInUse = false;
    
    /**
     * Create a new ErrorQueue.
     * 
     * @throws SecurityException  if an appropriate MonitoringPermission is not granted
     * @throws IllegalStateException if another instance of ErrorQueue already exists
     */
    public ErrorQueueImpl() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        synchronized(ErrorQueueImpl.class) {
            if (isQueueInUse) {
                throw new IllegalStateException("Error Queue already in use");
            }
            MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
            // The native call runs with this class's privileges rather than the caller's; poll and
            // remove treat a null result as an empty queue.
            errorQueue = AccessController.doPrivileged(new PrivilegedAction<Object[]>(){
                @Override public Object[] run() {
                    return getErrorQueue0();
                }
            });
            isQueueInUse = true;
        }
    }

    private static native Object[] getErrorQueue0();
    private final Object[] errorQueue;
    
    /**
     * Callers must hold the errorQueue lock. For [oom, ctx, e2, null] it returns oom with ctx's
     * context, shifts the array to [e2, null, null, null] and nulls the freed tail slots; a null
     * slot 0 means the queue is empty.
     */
    private ErrorQueueEntry reallyPoll() {
        if (errorQueue[0] != null) {
            Throwable t = (Throwable) errorQueue[0];
            int elementsRemoved = 1;
            ErrorContext c = null;
            
            // Check if the error has a transfered OOM error context
            if ( errorQueue.length > 1 && t instanceof OutOfMemoryError ) {
                if ( errorQueue[1] instanceof NativeOutOfMemoryContext ) {
                    c = OutOfMemoryErrorContextImpl.get((NativeOutOfMemoryContext)errorQueue[1]);
                    ++elementsRemoved;
                }
            }
            
            System.arraycopy(errorQueue, elementsRemoved, errorQueue, 0, errorQueue.length-elementsRemoved);
            
            // null out the remaining elements of errorQueue
            for (int i = errorQueue.length-elementsRemoved; i < errorQueue.length;++i)
                errorQueue[i] = null;
            
            return new ErrorQueueEntryImpl(t,c);
        } else {
            return null;
        }
    }
    
    @Override
    public ErrorQueueEntry poll() {
        if (errorQueue == null) {
            return null;
        }
        
        synchronized(errorQueue) {
            return reallyPoll();
        }
    }

    @Override
    public ErrorQueueEntry remove(long timeout) throws IllegalArgumentException, InterruptedException {
        ErrorQueueEntry e;
        if (timeout < 0) {
            throw new IllegalArgumentException("Negative timeout value");
        }
        if (errorQueue == null) {
            Object lock = new Object();
            synchronized (lock) {
                lock.wait(timeout);
            }
            return null;
        }

        synchronized(errorQueue) {
            e = reallyPoll();
            if (e != null) {
                return e;
            }
            // Object.wait(0) has no time limit, so with timeout 0 the loop waits again after each
            // wakeup until an entry appears. With a positive timeout it waits once and returns
            // whatever is there, possibly null.
            for (;;) {
                errorQueue.wait(timeout);

                e = reallyPoll();
                if (e != null || timeout != 0) {
                    return e;
                }
            }
        }
    }
}
