package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Event emitted at regular time intervals, if time-based sampling is active.
 *
 */
public interface TimeBasedSamplingEvent extends ProfilingPacket {
  
  /**
   * Returns the timestamp for this event.
   * @return the timestamp for this event
   */
  long getTimeStamp();
  
  /**
   * Returns the elapsed time for this event.
   * @return the elapsed time for this event
   */
  long getElapsedTime();
  
  /**
   * The number of threads captured for this event.
   * @return the number of threads captured for this event
   */
  int getNrOfThreads();
  
  /**
   * Returns an index into the {@link StackTrace}s resource by {@link Session}.
   * It may be used to lookup the corresponding stack trace.
   * @return an index into the {@link StackTrace}s resource by {@link Session}.
   */
  int getStackTraceIndex(int tid);
  
  /**
   * Returns the thread index for this event.
   * @param tid the thread id within this event
   * @return the thread index for this event
   * @see Thread#getThreadIndex(char)
   */
  char getThreadIndex(int tid);
  
  /**
   * Returns the elapsed cpu time for this event, in nanoseconds.
   * @return the elapsed cpu time for this event, in nanoseconds.
   */
  long getElapsedCpuTime(int tid);
  
  /**
   * Whether the thread captured does not need any CPU, since it was
   * sleeping from parking, or waiting on an object monitor.
   * @return whether the thread captured does not need any CPU, since it was
   * sleeping from parking, or waiting on an object monitor
   */
  boolean isSleeping(int tid);
  
  /**
   * Returns whether the topmost frame was interpreted.
   * @return whether the topmost frame was interpreted.
   */
  boolean topIsInterpreter(int tid);
  
  /**
   * Returns whether the topmost frame was inlined by the JIT compiler.
   * @return whether the topmost frame was inlined by the JIT compiler
   */
  boolean topIsInlined(int tid);
  
  /** 
   * Returns whether the topmost frame was compiled by the JIT Compiler.
   * @return whether the topmost frame was compiled by the JIT Compiler
   */
  boolean topIsCompiled(int tid);
  
  /**
   * Returns whether the native method on the top of the stack has been executed by a non-compiled method.
   * @return whether the native method on the top of the stack has been executed by a non-compiled method
   */
  boolean topIsNativeInterpreter(int tid);
  
  /**
   * Returns whether the native method on the top of the stack has been inlined by the JIT compiler.
   * @return whether the native method on the top of the stack has been inlined by the JIT compiler
   */
  boolean topIsNativeInlined(int tid);
  
  /**
   * Returns whether the native method on the top of the stack has been compiled by the JIT compiler.
   * @return whether the native method on the top of the stack has been compiled by the JIT compiler
   */
  boolean topIsNativeCompiled(int tid);
  
  /**
   * The Tier1 checks parallel topIsInlined, topIsCompiled, topIsNativeInlined and
   * topIsNativeCompiled for the first compilation tier. Here tid selects the captured thread
   * within this event, exactly as in those methods.
   */
  boolean topIsInlinedTier1(int tid);
  boolean topIsCompiledTier1(int tid);
  boolean topIsNativeInlinedTier1(int tid);
  boolean topIsNativeCompiledTier1(int tid);

  /**
   * topIsOther and topIsTier1 also take tid, the index of a captured thread within this event,
   * like every per-thread accessor here.
   */
  boolean topIsOther(int tid);
  boolean topIsTier1(int tid);
  
  
}
