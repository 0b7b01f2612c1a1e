package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.NativeOutOfMemoryContext;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.ErrorContext;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;

public final class ErrorQueue extends com.sap.jvm.monitor.vm.ErrorQueue {

	public static final class ErrorQueueDelegateImpl implements com.sap.jvm.monitor.vm.ErrorQueue.ErrorQueueDelegate {
		/**
		 * Fetched once per delegate. A null array means the VM offers no queue: poll then always
		 * returns null and remove only sleeps.
		 */
		private final Object[] errorQueue = VmNatives.getErrorQueue();
		
		/**
		 * Internal method without any sanity checks and waiting
		 */
		private ErrorQueueEntry reallyPoll() {
			// Anything in the queue?
			if (this.errorQueue[0] != null) {
				int elementsRemoved = 1;
				
				// Get first element
				Throwable t = (Throwable) this.errorQueue[0];
				
				// Do we have any additional data to fetch?
				ErrorContext c = null;
				if (this.errorQueue.length > 1 && t instanceof OutOfMemoryError &&
						this.errorQueue[1] instanceof NativeOutOfMemoryContext) {
					c = OutOfMemoryErrorContextImpl.get((NativeOutOfMemoryContext)this.errorQueue[1]);
					elementsRemoved += 1;
				}
				
				
				// Remove elements from queue array
				System.arraycopy(this.errorQueue, elementsRemoved, this.errorQueue, 0, this.errorQueue.length - elementsRemoved);
				// Shifting leaves stale copies at the tail. With length 4 and two slots removed,
				// slots 2..3 move to 0..1 and slots 2..3 are then cleared.
				for (int i = this.errorQueue.length - elementsRemoved; i < this.errorQueue.length; i++) {
					this.errorQueue[i] = null;
				}
				
				// Return entry
				return new ErrorQueueEntryImpl(t, c);
			}
			else {
				return null;
			}
		}
		
		public ErrorQueueEntry poll() {
			if (this.errorQueue == null) {
				return null;
			}
			
			// The array itself is the monitor; remove also waits on it.
			synchronized (this.errorQueue) {
				return reallyPoll();
			}
		}

		/**
		 * Remove element from queue.
		 */
		@Override
		public ErrorQueueEntry remove(long wait) throws IllegalArgumentException, InterruptedException {
			// Invalid wait?
			if (wait < 0) {
				throw new IllegalArgumentException("Negative timeout value");
			}
			
			// Queue is not supported: just wait and report nothing
			if (this.errorQueue == null) {
				// The lock is private and never notified, so this always waits out the full
				// timeout. A wait of 0 blocks until the thread is interrupted.
				Object lock = new Object();
				synchronized (lock) {
					lock.wait(wait);
				}
				
				return null;
			}
			
			// Wait for something to appear in queue or wait expire
			synchronized (this.errorQueue) {
				// Try to fetch element
				ErrorQueueEntry e = reallyPoll();
				
				// Did we get one?
				if (e != null) {
					return e;
				}
				
				// A zero wait means waiting until an entry arrives
				do {
					// With a positive wait, one wake-up ends the loop, so null can come back
					// before the timeout if woken with the queue still empty.
					this.errorQueue.wait(wait);
					
					e = reallyPoll();
					if (e != null) {
						return e;
					}
				} while (wait == 0);
				
				// No queue entry went into our queue within the expectation time, report that
				// no error is found
				return null;
			}
		}
	}
}
