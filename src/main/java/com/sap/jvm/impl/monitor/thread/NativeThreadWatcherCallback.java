package com.sap.jvm.impl.monitor.thread;

/**
 * ThreadWatcherImpl.CallbackAdapter implements this interface and forwards both events to a
 * ThreadWatcher.Callback.
 */
public interface NativeThreadWatcherCallback {
	
	/**
	 * Called when a thread starts
	 */
	void started();
	
	
	/**
	 * Called when a thread ends
	 */
	void ended();

}
