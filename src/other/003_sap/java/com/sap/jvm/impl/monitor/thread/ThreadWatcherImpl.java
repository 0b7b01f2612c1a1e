/*
 * Lazily created singleton that passes native thread start and end notifications to a
 * ThreadWatcher.Callback. Construction looks up Thread's private "target" field by reflection and
 * obtains the native watcher. registerCallback wraps the callback in a CallbackAdapter and
 * registers that adapter with the native side. When a thread starts, the adapter reads that
 * thread's target Runnable, so the callback learns what the thread is about to run.
 */
package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.impl.monitor.thread.natives.NativeThreadWatcherCallback;
import com.sap.jvm.impl.monitor.thread.natives.NativeThreadWatcherImpl;
import com.sap.jvm.monitor.thread.ThreadWatcher;

import java.lang.reflect.Field;

/**
 * Implementation of <code><b>com.sap.jvm.monitor.thread.ThreadWatcher</b></code>.
 */
public final class ThreadWatcherImpl extends ThreadWatcher {
  
  /** Singleton instance. */
  private static ThreadWatcherImpl theInstance;
  
  /** Wrapped implementation. */
  private NativeThreadWatcherImpl nativeImpl;
  
  /** Reflection target field that gets mapped to the runnable of a thread. */
  private Field targetField;
  
  /**
   * Private constructor; the singleton is obtained via {@link #getInstance()}.
   * @throws UnsupportedOperationException if thread watching is not supported by the VM
   * @throws SecurityException if the {@link SecurityManager} denies access to get {@link Thread}'s 
   * <code>target</code> field
   */
  private ThreadWatcherImpl() throws UnsupportedOperationException, SecurityException {
    try {
      // getDeclaredField finds the private field; if this VM's Thread has no such field, the
      // condition is reported as unsupported thread watching.
      targetField = Thread.class.getDeclaredField("target"); 
    } catch (NoSuchFieldException e) {
      throw new UnsupportedOperationException("This VM does not support thread watching", e);
    }
    // The field is private, so without this call every get in CallbackAdapter.started would throw
    // IllegalAccessException.
    targetField.setAccessible(true);

    // The native watcher is fetched only after the reflection steps succeed; if the constructor
    // throws, theInstance stays null and the next getInstance tries again.
    nativeImpl = NativeThreadWatcherImpl.getInstance();
  }
  
  /**
   * Delivers the singleton ThreadWatcher implementation.
   * @throws UnsupportedOperationException if thread watching is not supported by the VM
   * @throws SecurityException if the {@link SecurityManager} denies access to get {@link Thread}'s 
   * <code>target</code> field
   */
  public static synchronized ThreadWatcher getInstance() 
      throws UnsupportedOperationException, SecurityException {
    // Because the method is synchronized, this check and the creation happen together, so at most
    // one instance is ever built.
    if (theInstance == null) {
      theInstance = new ThreadWatcherImpl();
    }
        
    return theInstance;
  }

  /** {@inheritDoc} */
  public void registerCallback(ThreadWatcher.Callback callback) {
    NativeThreadWatcherCallback callbackAdapter = 
        (callback == null) ? null : new CallbackAdapter(callback);
    this.nativeImpl.registerCallback(callbackAdapter);
  }
  
  /**
   * A non-static inner class, so it can reach targetField on the enclosing singleton.
   */
  class CallbackAdapter implements NativeThreadWatcherCallback {
        
    private ThreadWatcher.Callback callback;
    
    CallbackAdapter(ThreadWatcher.Callback callback) {
      this.callback = callback;
    }

    public void ended() {
      this.callback.ended();
    }

    public void started() {
      // Uses the current thread, so the adapter depends on being invoked on the thread that is
      // starting.
      Thread thread = Thread.currentThread();
      Runnable runnable;
      try {
        runnable = (Runnable) ThreadWatcherImpl.this.targetField.get(thread);
      } catch (IllegalAccessException e) {
        // The constructor already called setAccessible(true), so this exception is not expected
        // and is turned into an InternalError.
        throw new InternalError("Unexpected IllegalAccessException accessing thread target");
      }
      // a thread without target runs its own run method
      if (runnable == null) {
        // For example, a Thread subclass that overrides run has no target, so the callback
        // receives the Thread object itself.
        runnable = thread;
      }
      this.callback.started(runnable);
    }
  }
  
}
