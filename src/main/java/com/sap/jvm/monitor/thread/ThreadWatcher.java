package com.sap.jvm.monitor.thread;

import com.sap.jvm.APIFactory;

/**
 * Define a new thread watching instance. The current Thread is watched from this, so its important to make sure that,
 * the require stack settings are small for the current thread. The easiest way is the usage of an extra Thread for.
 * <p>
 * The current watching implementation is only executing the calls on the watched thread, if a watched is set. In this
 * case the registration of threads to the current watched thread may be slow.
 * <p>
 * The thread with watching a new Thread stops it watching itself (if a new thread is started inside the running
 * thread).
 * 
 * Every Runnable will only be passed once to the started method of the callback registered via
 * {@link #registerCallback(Callback)}. For each callback instance there is also one global list of the Runnables,
 * since for each ThreadWatcher there is only one set of Runnables.
 * 
 * <p>
 * Only one instance of this class is allowed per VM. If more than one instance is created, the thread watching instance
 * which attaches last is rendered invalid.
 */
public abstract class ThreadWatcher {

	/**
	 * Only read and written inside static synchronized methods, so the class lock guards it. It is
	 * never reset.
	 */
	private static boolean getInstanceCalled;
	
	/**
	 * Initialize the ThreadWatcher and return the current Instance.
	 * 
	 * @return ThreadWatcher instance
	 * 
	 * @throws UnsupportedOperationException
	 *             ThreadWatcher Instance is not supported on this platform
	 * @throws SecurityException
	 *             Application is not allowed to create ThreadWatcher Instance
	 * @throws SecurityException
	 *             method was called more than once
	 * 
	 * @deprecated Only the MMC should use this method.
	 */
	@Deprecated
	public synchronized static ThreadWatcher getInstanceOnce() throws UnsupportedOperationException, SecurityException {
		// Every call after the first one fails, whoever makes it.
		if (getInstanceCalled) {
			throw new SecurityException("Only the first caller of this method is allowed to get the instance");
		}
		// The flag is set before getInstance() runs. If that call throws, the one allowed attempt
		// is still used up and later calls fail here.
		getInstanceCalled = true;
		// getInstance() has no such check of its own, so this rule only covers callers that go
		// through getInstanceOnce().
		return getInstance();
	}

	/**
	 * Initialize the ThreadWatcher and return the current Instance.
	 * 
	 * @return ThreadWatcher instance
	 * 
	 * @throws UnsupportedOperationException
	 *             ThreadWatcher Instance is not supported on this platform
	 * @throws SecurityException
	 *             Application is not allowed to create ThreadWatcher Instance
	 */
	public synchronized static ThreadWatcher getInstance() throws UnsupportedOperationException, SecurityException {
		// Shares the class lock with getInstanceOnce(), so the two never run at the same time.
		return APIFactory.getThreadWatcherInstance();
	}

	/**
	 * Define a callback to be used for the ThreadWatcher
	 * 
	 * @param callback
	 *            defined callback
	 */
	public abstract void registerCallback(Callback callback);

	/**
	 * Class used to define the required callback for the ThreadWatcher.
	 */
	public static class Callback {
		/**
		 * Called when a new thread instance has been started.
		 * 
		 * @param runnable
		 *            the started instance
		 */
		public void started(Runnable runnable) {
		};

		/**
		 * Called for the last instance on this ThreadWatcher (ThreadWatcher died)
		 */
		public void ended() {
		};
	}

	/**
	 * Just to make sure that the constructor is not called
	 */
	protected ThreadWatcher() {
	}

}
