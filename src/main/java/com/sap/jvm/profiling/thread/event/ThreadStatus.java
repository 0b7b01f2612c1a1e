package com.sap.jvm.profiling.thread.event;

/**
 * The possible thread states.
 * 
 */
public enum ThreadStatus
{
  /** The thread state is unknown to the VM */
  THREAD_STATUS_UNKNOWN("unknown State",0),
  /** The thread is running */
  THREAD_STATUS_RUNNING("running",1),
  /** The thread is sleeping in a <code>Thread.sleep()</code> call */
  THREAD_STATUS_SLEEPING("sleeping in Thread.sleep()",2),
  /** The thread is sleeping in a OS call */
  THREAD_STATUS_OS_SLEEPING("sleeping in native code",3),
  /** The thread is waiting for a lock */
  THREAD_STATUS_LOCK_WAIT("waiting on a lock",4),
  /** The thread is in an <code>Object.wait()</code> call */
  THREAD_STATUS_OBJECT_WAIT("waiting in Object.wait()",5);
  
  private final String description;
  private final int value;
  
  ThreadStatus(String description, int value)
  {
    this.description = description;
    // The integer code is fixed per constant and is what getThreadState(int) accepts back.
    this.value = value;
  }
  
  /**
   * Returns a human-readable string describing the state.
   */
  public String getDescription()
  {
    return description;
  }
  
  /**
   * Returns an integer representing the state.
   */
  public int getValue()
  {
    return value;
  }
  
  /**
   * Returns the thread states for the given <code>value</code>.
   */
  public static ThreadStatus getThreadState(int value)
  {
    // Maps a code from getValue() back to its constant. The cases must match the values in the
    // constant list. Any other value throws IllegalArgumentException.
    switch(value)
    {
      case 0: return THREAD_STATUS_UNKNOWN;
      case 1: return THREAD_STATUS_RUNNING;
      case 2: return THREAD_STATUS_SLEEPING;
      case 3: return THREAD_STATUS_OS_SLEEPING;
      case 4: return THREAD_STATUS_LOCK_WAIT;
      case 5: return THREAD_STATUS_OBJECT_WAIT;
      default: throw new IllegalArgumentException("Unknown thread state "+value);
    }
  }
}
