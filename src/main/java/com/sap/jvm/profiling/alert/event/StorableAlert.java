package com.sap.jvm.profiling.alert.event;

/**
 * Interface for storable JVM alerts.
 * 
 */
public interface StorableAlert extends AlertEventBase {
  
  /** Indicator for spurious wakeup. */
  public static final int SPURIOUS_WAKEUP                  =  0;
  /** Indicator for out of memory. */
  public static final int OUT_OF_MEMORY                    =  1;
  /** Indicator for thread stop. */
  public static final int THREAD_STOP                      =  2;
  /** Indicator for stack overflow. */
  public static final int STACKOVERFLOW                    =  3;
  /** Indicator for profiling started. */
  public static final int PROFILING_STARTED                =  4;
  /** Indicator for profiling stopped. */
  public static final int PROFILING_STOPPED                =  5;
  /** Indicator for debugging started. */
  public static final int DEBUGGING_STARTED                =  6;
  /** Indicator for debugging stopped. */
  public static final int DEBUGGING_STOPPED                =  7;
  /** Indicator for rainy day fund. */
  public static final int RAINY_DAY_FUND                   =  8;
  /** Indicator for unsatisfied link error. */
  public static final int UNSATISFIED_LINK_ERROR           =  9;
  /** Indicator for java assert. */
  public static final int JAVA_ASSERT                      = 10;
  /** Indicator for java internal error. */
  public static final int JAVA_INTERNAL_ERROR              = 11;
  /** Indicator for JIT compiler stopped. */
  public static final int JIT_COMPILER_STOPPED             = 12;
  /** Indicator for JIT compiler restarted. */
  public static final int JIT_COMPILER_RESTARTED           = 13;
  /** Indicator for JIT codecache flushing. */
  public static final int JIT_CODECACHE_FLUSHING           = 14;
  /** Indicator for JIT codecache full. */
  public static final int JIT_CODECACHE_FULL               = 15;
  /** Indicator for native thread create failed. */
  public static final int NATIVE_THREAD_CREATE_FAILED      = 16;

  /** Indicator for severity unknown. */
  public static final int SEVERITY_UNKNOWN                 = 0;
  /** Indicator for severity debug. */
  public static final int SEVERITY_DEBUG                   = 1;
  /** Indicator for severity info. */
  public static final int SEVERITY_INFO                    = 2;
  /** Indicator for severity warning. */
  public static final int SEVERITY_WARNING                 = 3;
  /** Indicator for severity error. */
  public static final int SEVERITY_ERROR                   = 4;
   
  /**
   * Returns alert type of the alert.
   * @return alert type of the alert
   */
  public int getAlertType();
  
  /**
   * Returns severity of the alert.
   * @return severity of the alert
   */
  public int getSeverity();
  
  /**
   * Returns message of the alert.
   * @return message of the alert
   */
  public String getMessage();
  
  /**
   * Returns description of the alert.
   * @return description of the alert
   */
  public String getDescription();
  
}
