/*
 * Adapts the public ThreadWatcher callback to the native watcher: registerCallback wraps the user
 * Callback in a CallbackAdapter and hands it to the NativeThreadWatcherImpl singleton. When a
 * thread starts, the adapter reads Thread's private "target" field by reflection, so the callback
 * gets the Runnable the thread was built with, or the Thread itself if there is none. This class
 * and the native watcher are both lazy singletons created under a class lock.
 */
package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.thread.ThreadWatcher;

import java.lang.reflect.Field;

public final class ThreadWatcherImpl extends ThreadWatcher {
	
	private NativeThreadWatcherImpl nativeImpl;
	
	private Field targetField;
	
	private static ThreadWatcherImpl theInstance;
	
	private ThreadWatcherImpl() throws UnsupportedOperationException, SecurityException {
		try {
			// The field lookup runs before the native singleton is fetched, so an unsupported VM
			// fails before any native environment is set up.
			targetField = Thread.class.getDeclaredField("target");
		} catch (NoSuchFieldException e) {
			throw new UnsupportedOperationException("This VM does not support thread watching",e);
		}
		targetField.setAccessible(true);		
		
		nativeImpl = NativeThreadWatcherImpl.getInstance();
	}
	
	public synchronized static ThreadWatcher getInstance() throws UnsupportedOperationException, SecurityException {
		// Checked on every call, not only on the first one that creates the instance.
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
		
		if (ThreadWatcherImpl.theInstance == null) {
			ThreadWatcherImpl.theInstance = new ThreadWatcherImpl();
		}
		return theInstance;
	}
	
	@Override
	public void registerCallback(Callback callback) {
		// A null callback is passed on as null, which the native side accepts.
		NativeThreadWatcherCallback callbackAdapter = (callback == null) ? null : new CallbackAdapter(callback);
		
		nativeImpl.registerCallback(callbackAdapter);
	}
	
	class CallbackAdapter implements NativeThreadWatcherCallback {
		
		private Callback callback;
		
		CallbackAdapter(Callback callback) {
			this.callback = callback;
		}
		
		@Override
		public void ended() {
			this.callback.ended();
		}

		@Override
		public void started() {
			// The target is read from the thread on which this callback runs.
			Thread thread = Thread.currentThread();
			Runnable runnable;
			try {
				runnable = (Runnable) ThreadWatcherImpl.this.targetField.get(thread);
				if (runnable == null) {
					runnable = thread;
				}
				this.callback.started(runnable);
			} catch (IllegalAccessException e) {
				/**
				 * should never happen as the accessible flag is set in the
				 * constructor of ThreadWatcherImpl 
				 */
				throw new InternalError("Unexpected IllegalAccessException accessing thread target");
			}

		}
		
	}
	

}
