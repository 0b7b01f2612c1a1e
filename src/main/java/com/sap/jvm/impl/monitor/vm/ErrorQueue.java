/*
 * Turns the error queue array obtained from VmNatives into ErrorQueueEntry objects, taking them
 * from the front. poll and remove both hold the array's monitor and share reallyPoll, which takes
 * out the head and shifts the rest down. An OutOfMemoryError directly followed by a
 * NativeOutOfMemoryContext is consumed together with it as one entry. remove waits on the same
 * monitor until an entry appears or its timeout passes.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.extension.java.base.NativeOutOfMemoryContext;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.ErrorContext;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;

public final class ErrorQueue extends com.sap.jvm.monitor.vm.ErrorQueue {

    public static final class ErrorQueueDelegateImpl implements com.sap.jvm.monitor.vm.ErrorQueue.ErrorQueueDelegate {
        /**
         * Fetched once per delegate; it may be null, in which case poll returns null and remove
         * only sleeps.
         */
        private final Object[] errorQueue = VmNatives.getErrorQueue0();


        /**
         * Callers must hold the errorQueue monitor, since this method reads and shifts the array
         * without locking.
         */
        private ErrorQueueEntry reallyPoll() {
            // Entries are packed from index 0, so a null head means the queue is empty.
            if (errorQueue[0] != null) {
                Throwable t = (Throwable)errorQueue[0];
                ErrorContext c = null;
                int elementsRemoved = 1;
                // Example: [OOME, ctx, X] removes two slots and becomes [X, null, null]; [E, X,
                // null] removes one and becomes [X, null, null].
                if ((errorQueue.length > 1) &&
                        (t instanceof OutOfMemoryError) &&
                        (errorQueue[1] instanceof NativeOutOfMemoryContext)) {
                    c = OutOfMemoryErrorContextImpl.get((NativeOutOfMemoryContext)errorQueue[1]);
                    ++elementsRemoved;
                }
                /*
                 * At first the errorQueue is shifted to the position index 0 and then
                 * all elements until the last are set to 'null'. This is done inside
                 * the synchronized block. So we see a consistent error queue from outside.
                 */
                System.arraycopy(errorQueue, elementsRemoved, errorQueue, 0, errorQueue.length - elementsRemoved);
                // Clears the slots left behind by the shift, so a removed element never appears
                // twice.
                for (int i = errorQueue.length - elementsRemoved; i < errorQueue.length; i++) {
                    errorQueue[i] = null;
                }
                return new ErrorQueueEntryImpl(t, c);
            }
            return null;
        }

        public ErrorQueueEntry poll() {
            if (errorQueue == null) {
                return null;
            }
            synchronized (errorQueue) {
                return reallyPoll();
            }
        }

        public ErrorQueueEntry remove(long timeout) throws IllegalArgumentException, InterruptedException {
            if (timeout < 0) {
                throw new IllegalArgumentException("Negative timeout value");
            }
            if (errorQueue == null) {
                /* wait for the specified time to behave in the same way as in case errorQueue is valid */
                Object lock =  new Object();
                synchronized (lock) {
                    lock.wait(timeout);
                }
                return null;
            }
            synchronized (errorQueue) {
                ErrorQueueEntry e = reallyPoll();
                if (e != null) {
                    return e;
                }
                do {
                    // A timeout of 0 waits without limit and loops until an entry arrives; a
                    // positive timeout waits once and then returns null if the queue is still
                    // empty.
                    errorQueue.wait(timeout);
                    e = reallyPoll();
                    if (e != null) {
                        return e;
                    }
                } while (timeout == 0);
            }
            return null;
        }

    }

}
