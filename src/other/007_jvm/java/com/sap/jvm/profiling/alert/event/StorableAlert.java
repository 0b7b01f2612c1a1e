package com.sap.jvm.profiling.alert.event;

/**
 * <p>
 * <code>StorableAlert</code> is the interface for storable alerts like Error, Exceptions or Assertions.
 * </p>
 */
public interface StorableAlert extends AlertEventBase {

  //  -- For <code>getAlertType()</code>
  // Alert type for spurious wake-up 
  public static final int SPURIOUS_WAKEUP = 0;
  // Alert type for thrown out-of-memory Exception
  public static final int OUT_OF_MEMORY = 1;
  // Alert type for thread stop
  public static final int THREAD_STOP = 2;
  // Alert type for thrown stack overflow Exception
  public static final int STACKOVERFLOW = 3;
  // Alert type for started profiling
  public static final int PROFILING_STARTED = 4;
  // Alert type for stopped profiling
  public static final int PROFILING_STOPPED = 5;  
  // Alert type for execution of request to start debugger
  public static final int DEBUGGING_STARTED = 6;
  // Alert type for execution of request to stop debugger
  public static final int DEBUGGING_STOPPED = 7;
  // Alert type for equipped rainy day fund
  public static final int RAINY_DAY_FUND = 8;
  // Alert type if it was tried to use a native method that isn't linked
  public static final int UNSATISFIED_LINK_ERROR = 9;
  // Alert type if java assert encountered
  public static final int JAVA_ASSERT = 10;
  // Alert type if internal error occurred
  public static final int JAVA_INTERNAL_ERROR = 11;
  
  // Alert type if JIT compiler stopped
  public static final int JIT_COMPILER_STOPPED = 12;
  // Alert type if JIT compiler restarted (after initial stopped)
  public static final int JIT_COMPILER_RESTARTED = 13;
  // Alert type if JIT codecache is flushing
  public static final int JIT_CODECACHE_FLUSHING = 14;
  // Alert type if JIT codecache is full
  public static final int JIT_CODECACHE_FULL = 15;
  
  //  -- For <code>getSeverity()</code>
  // Alert severity that indicates that the severity of this alert event is unknown
  public static final int SEVERITY_UNKNOWN = 0;
  // Alert severity that indicates that this alert event is typically of minor interest
  public static final int SEVERITY_DEBUG = 1;
  // Alert severity that indicates that this alert event is typically of medium interest
  public static final int SEVERITY_INFO = 2;
  // Alert severity that indicates that this alert event represents a warning in the (timely) process
  public static final int SEVERITY_WARNING = 3;
  // Alert severity that indicates that this alert event typically represents an error situation
  public static final int SEVERITY_ERROR = 4;
  
  /**
   * Gets the integer representation of the type of this alert event, or <code>STACKOVERFLOW</code>
   * if the alert reflects a <code>StackOverflowError</code>, or <code>OUT_OF_MEMORY</code>
   * if the alert reflects a <code>OutOfMemoryError</code>.
   *
   * @return the type of this alert event
   */
  public int getAlertType();
  
  /**
   * <p>
   * Gets the severity of the alert. 
   * </p>
   * 
   * <p>
   * Possible severity values are SEVERITY_UNKNOWN, SEVERITY_DEBUG, SEVERITY_INFO, SEVERITY_WARNING and SEVERITY_ERROR.
   * </p>
   * 
   * @return severity
   */
  public int getSeverity();
  
  /**
   * Gets the error message, or <code>null</code> if no error message was defined.
   *
   * @return the error message or <code>null</code>
   */
  public String getMessage();
  
  /**
   * Gets a descriptive text of the alert event type.
   *
   * @return a description of the alert event type
   */
  public String getDescription();
  
}
