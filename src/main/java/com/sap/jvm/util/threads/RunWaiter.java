package com.sap.jvm.util.threads;

import com.sap.jvm.tracing.Trace;

/**
  * Represents a state of a running {@link Runnable} and {@link IntRunnable}
  *  
  *
  * @param <T> the result class
  */
public final class RunWaiter<T> {
  
  private Throwable throwable;
  private T result;
  private boolean finished;
  private Thread thread;
  private volatile boolean interrupted;
  
  /** 
   * Wait until the execution was finished.
   */
  public synchronized boolean waitOnFinish(){
    // The loop guards against spurious wakeups.
    while(!finished){
      try {
        wait();
      } catch (InterruptedException e) {
        Trace.warn(e, "Thread waiter was interrupted.");
        // Interrupting the waiting thread completes the waiter with the InterruptedException. The
        // task keeps running, and its own finish is then ignored.
        this.finish(e, null);
      }
    }
    return throwable == null;
  }  

  /**
   * Wait until the execution was finished and returns the result of the operation.
   * 
   * @return true if execution was successful, false otherwise
   */
  public boolean success(){
      waitOnFinish();
      return throwable == null;
  }
  
  /**
   * Returns true if interrupt() was called.
   */
  public boolean wasInterrupted(){
      return interrupted;
  }
  
  public Throwable getThrowable(){
      waitOnFinish();
      return throwable;
  }
  
  public T getResult(){
      waitOnFinish();
      return result;
  }
  
  /**
   * Interrupts thread if not finished
   */
  public synchronized boolean interrupt() {
    interrupted=true;
    if (thread!=null) {
      thread.interrupt();
      return true;
    } 
    else {
      return false;
    }
  }
  
  synchronized void finish(Throwable t, T r){
      // The first finish wins.
      if(finished){
          return;
      }
      throwable = t;
      result = r;
      finished = true;
      // Cleared so that a later interrupt() returns false instead of interrupting a pool thread
      // that may be running another task.
      thread = null;
      notifyAll();
  }
  
  synchronized void setThread(Thread t) {
    thread = t;
  }
}
