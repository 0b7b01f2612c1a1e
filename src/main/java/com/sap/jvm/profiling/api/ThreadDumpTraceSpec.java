package com.sap.jvm.profiling.api;

import java.util.ArrayList;

/**
 * A trace specification for creating thread dump traces.
 *
 */
public final class ThreadDumpTraceSpec extends ProfilingTraceSpec {
  /**
   * Constant to define the default setting.
   */
  public static final int DEFAULT_NUMBER = Integer.MAX_VALUE;
  
  /**
   * Constant to define the default setting, 30000 milliseconds.
   */
  public static final int DEFAULT_PERIOD = 30*1000; // 30 seconds
  
  /**
   * Constant to define the default setting.
   */
  public static final int DEFAULT_DELAY = 0;

  /**
   * The default count is 2147483647. At the default 30000 ms period that spans about 2000 years of
   * dumps.
   */
  private int number = DEFAULT_NUMBER;
  /**
   * The int defaults widen to long. Period and delay are in milliseconds.
   */
  private long period = DEFAULT_PERIOD;
  private long delay = DEFAULT_DELAY;

  /**
   * Creates a new and empty thread dump trace specification.
    */
  public ThreadDumpTraceSpec(){
    theImpl = theProfilingCore.createThreadDumpTraceSpecImpl(this);
  }
  


  
  /**
   * Returns a set of capabilities identifying what the PROFILING VM
   * must support for this specification to work.
   * 
   * @return the set of capabilities to support this specification.
   */
  @Override
  public ProfilingCapabilities[] getNeededCapabilities(){
    ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
    // Always [ThreadDumpTrace], whatever number, period and delay are set to.
    capList.add(ProfilingCapabilities.ThreadDumpTrace);
    return capList.toArray(new ProfilingCapabilities[capList.size()]);
  }



  /**
   * Returns the number how often the trace information will be collected.
   * 
   * @return the number how often the trace information will be collected.
   * 
   * @see #DEFAULT_NUMBER
   * @see #setNumber(int)
   */
  public int getNumber() {
    return number;
  }



  /**
   * Returns the period in milliseconds in which the trace information
   * will be collected.
   * @return the period in milliseconds in which the trace information
   *         will be collected.
   *         
   * @see #DEFAULT_PERIOD
   * @see #setPeriod(long)
   */
  public long getPeriod() {
    return period;
  }



  /**
   * Returns the delay in milliseconds before collecting a thread dump.
   * @return the delay in milliseconds before collecting a thread dump.
   * 
   * @see #DEFAULT_DELAY
   * @see #setDelay(long)
   */
  public long getDelay() {
    return delay;
  }



  /**
   * Sets the number how often the trace information will be collected.
   * @param number the number how often the trace information will be collected.
   */
  public void setNumber(int number) {
    // No range check. Zero or negative values are stored as given.
    this.number = number;
  }



  /**
   * Sets the period in milliseconds in which the trace information
   * will be collected.
   * @param period the period in milliseconds in which the trace information
   *            will be collected.
   */
  public void setPeriod(long period) {
    // No range check. Zero or negative values are stored as given.
    this.period = period;
  }



  /**
   * Sets the delay in milliseconds before collecting a thread dump.
   * @param delay the delay in milliseconds before collecting a thread dump.
   */
  public void setDelay(long delay) {
    // No range check. Negative values are stored as given.
    this.delay = delay;
  }
  
}
