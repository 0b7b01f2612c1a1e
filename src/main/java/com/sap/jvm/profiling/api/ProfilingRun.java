package com.sap.jvm.profiling.api;

/**
 * A profiling run. A profiling run is configured with trace and operation specifications,
 * performed, and its results saved to a profiling snapshot. Creating a profiling run
 * can be done with the {@link VmProfiling#create(String)} factory method.
 *
 */
public abstract class ProfilingRun {
  /**
   * The default value in seconds for uncontrolled profiling runs' runtime.
   * @see #getMaxRuntime()
   * @see #setMaxRuntime(int)
   */
  public static final int DEFAULT_MAX_RUNTIME = 60*60; // Predefined runtime limit for profiling sessions
  
  /**
   * Starts this profiling run. The run will perform all configured profiling traces and operations and
   * write the results to a profiling snapshot file.
   * Every profiling run is started in a thread that is a child of the current thread's thread group.
   * @return the response verifying that the profiling run was started
   * 
   * @see #stop()
   */
  public abstract Response start();
  
  /**
   * Starts this profiling run with an initial trace. The run will perform that trace and all
   * traces including operations configured later and write the results to a profiling snapshot file.
   * Every profiling run is started in a thread that is a child of the current thread's thread group.
   * @param initialTrace an initial trace for the profiling run
   * @return the response verifying that the profiling run was started
   * 
   * @see #enableTrace(ProfilingTraceSpec)
   * @see #stop()
   * @see #start()
   */
  public abstract Response start(ProfilingTraceSpec initialTrace);
  
  /**
   * Enables the given trace for this profiling run. From the point of enabling the trace,
   * the profile will collect all additional trace information requested by the trace specification.
   * The change to the profiling trace configuration must be verified with {@link Response#isSuccess()}
   * and was successful if the response is {@code true}.
   * <p>
   * To enable a trace without a profiling run previously having been started with {@link #start()},
   * use {@link #start(ProfilingTraceSpec)}.
   * @param theTrace the profiling trace to enable
   * @return the response verifying that changing the profiling configuration was performed
   * 
   * @see Response#isSuccess()
   */
  public abstract Response enableTrace(ProfilingTraceSpec theTrace);
  
  /**
   * Performs the given profiling operation for this profiling run. The result of the operation
   * will be available in the profiling snapshot file selected for this run.
   * @param theOperation the profiling operation to perform
   * @return the response verifying that the profiling operation was performed
   */
  public abstract Response perform(ProfilingOperationSpec theOperation);
  
  /**
   * Disables all tracing for this profiling run.  From the point of disabling
   * the trace, the profile will no longer collect additional trace information.
   * The change to the profiling trace configuration must be verified with
   * {@link Response#isSuccess()} and was successful if the response is
   * {@code true}.
   * <p>
   * 
   * @return the response verifying that changing the profiling configuration
   *         was performed
   * 
   * @see Response#isSuccess()
   */
  public abstract Response disableTrace();
  
  /**
   * Store a snapshot of this profiling run to the given filename.
   * @param filename the name where to store the current information for this profiling run
   * @return the response verifying that the snapshot was saved
   */
  public abstract Response createSnapshot(String filename);
  
  /**
   * Stops this profiling run.
   * @return the response verifying that the profiling run was stopped
   */
  public abstract Response stop();
  
  /**
   * Get the maxiumum runtime (in seconds) that this profiling run can be
   * collecting trace information when controlled by the \"{@code timer}\" clock
   * type. The timing of the profiling run is done with {@code System.class}
   * unix clock. Once this limit is reached, trace operations (including thread
   * dumps) will be stopped (your profiling JVM might be notified with a
   * in-class hook message about the end of profiling).
   * 
   * @return the runtime limit of the profiling run stored at the creation of
   *         this run with {@link VmProfiling#create(String)} in seconds
   *         ({@link #DEFAULT_MAX_RUNTIME} by default).
   * @see #setMaxRuntime(int)
   */
  public abstract int getMaxRuntime();
  
  /**
   * Sets the maximum runtime (in seconds) that this profiling run can perform
   * trace operations (including thread dumps) when controlled automatically by
   * the "{@code timer}" clock type. Once this limit is reached, trace
   * operations will be stopped (your profiling JVM might be notified with a
   * in-class hook message about the end of profiling).
   * <p>
   * <strong>Note:</strong> If a profiling run with the "{@code timer}" clock
   * type is already ending (profiling has already been stopped), it will not be
   * possible to change the maximum runtime for it. A profiling run is already
   * ending when the method {@link #stop()} is invoked (e.g. after the maximum
   * runtime of a previous run has already been reached). To prevent these kind
   * of problems, it is recommended to invoke method {@link #getMaxRuntime()}
   * first and then use that value as the base for increasing/decreasing the
   * runtime. If a new runtime is set old threads that already reached the old
   * runtime might stop jobs early.
   * </p>
   * 
   * @param newRuntimeLimit
   *          the new maximum runtime limit of the profiling run in seconds.
   * 
   * @see #getMaxRuntime()
   */
  public abstract void setMaxRuntime(int newRuntimeLimit);  
  
  /**
   * Returns if this profiling run is stopped. If it was never started it is in 
   * the stopped state also.
   * @return if this profiling run is stopped.
   */
  public abstract boolean isStopped();

}
