package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;

public class NativeThreadWatcherImpl extends WithExtensionsNativeLib   {

	/**
	 * This class communicates with the virtual machine that monitors
	 * threads events (start, end).
	 * It implements only the communication between the VM (native)
	 * and the Java layer and is a singleton.
	 */
	
	private native void initEnvironment();

	private static NativeThreadWatcherImpl theInstance;
	
	/**
	 * Private so that only getInstance creates an instance, which makes initEnvironment run once.
	 */
	private NativeThreadWatcherImpl() {
		initEnvironment();
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances and initialize the
	 * native environment twice.
	 */
	public synchronized static NativeThreadWatcherImpl getInstance() {
		if (NativeThreadWatcherImpl.theInstance == null) {
			NativeThreadWatcherImpl.theInstance = new NativeThreadWatcherImpl();
		}
		return NativeThreadWatcherImpl.theInstance;
	}
	
	/**
	 * Register a callback, which is called after ending or starting a thread
	 * @param callback may be <code>null</code>
	 */
	public synchronized native void registerCallback(NativeThreadWatcherCallback callback);

}
