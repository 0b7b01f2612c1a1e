package com.sap.jvm.profiling.api;

import com.sap.jvm.APIServiceLoader;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.vm.VmInfo;

import java.io.OutputStream;

/**
 * Provides methods and classes to access and manage the current profiler and all 
 * features that it provides.
 *
 */
public final class VmProfiling {
    /**
     * Looked up once, when the class is initialized. If no provider is found it stays null, and
     * startProfiling, stopAllProfilingRuns and getVersion throw NullPointerException after their
     * own checks.
     */
    private final static ProfilingVMInterface theProfilingVMInterface = APIServiceLoader
	    .load(ProfilingVMInterface.class).findFirst().orElse(null);

    /**
     * A separate lookup from the one in the spec base classes. create() needs it to be non-null.
     */
    private static ProfilingCoreInterface theProfilingCore = APIServiceLoader
          .load(ProfilingCoreInterface.class).findFirst().orElse(null);
  
  /**
   * Creates a new profiling run for the provided profiling snapshot
   * file. The newly created profiling run can be configured with the routines
   * for enabling traces and performing operations but will be stopped at the
   * beginning.
   * <p>
   * If the profiling snapshot filename is {@code null}, an
   * {@link IllegalArgumentException} will be thrown.
   * <p>
   * To enable a profiling run the {@link ProfilingRun#start()} method must be
   * invoked, which enables an initial trace (and its operations). Any
   * additional traces can later be enabled with
   * {@link ProfilingRun#enableTrace(ProfilingTraceSpec)} or
   * {@link ProfilingRun#perform(ProfilingOperationSpec)} routines.
   * <p>
   * Multiple JVM instances writing to the same snapshot file, i.e. not
   * stopping profiling before the JVM ends or concurrent profiling
   * (specifying a snapshot file that is already in use) is not supported and
   * can result in a corrupted snapshot file.
   * 
   * @param profilingSnapshot
   *          the resulting snapshot file of the created profiling run.
   *          
   * @return a configured, yet stopped profiling run
   * 
   * @throws IllegalArgumentException
   *           if the specified filename is {@code null}
   */
  public static ProfilingRun create(String profilingSnapshot) {
    // Only null is rejected. An empty filename is passed on to the core.
    if (profilingSnapshot == null){
      throw new IllegalArgumentException("The \"filename\" parameter is null.");
    }
    
    // Unlike startProfiling, no permission check is made before creating a run.
    return theProfilingCore.newProfilingRun(profilingSnapshot);
  }

  /**
   * Returns true if the current profiling VM supports a certain capability of the API.
   * <p>
   * The thread annotation filter capabilities are reported as not supported.
   * 
   * @param capability the capability to analyze
   * @return true if the profiling VM supports this capability
   */
  public static boolean isSupported(ProfilingCapabilities capability){
	  // Thread-annotation-filter capabilities are always reported as unsupported. Every other
	  // capability is reported as supported without asking the VM, so a spec's isSupported() turns
	  // false only through annotation filters.
	  if (capability == ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter) {
		  return false;
	  }
	  
	  if (capability == ProfilingCapabilities.MethodCoverageTraceWithThreadAnnotationFilter) {
		  return false;
	  }
	    
      return true;
  }

  /**
   * Return an output stream to write the recording data to. The parameter
   * {@code filePrefix} is used to build the filename of the requested output stream.
   * If the parameter {@code filePrefix} is {@code null} an {@link IllegalArgumentException}
   * will be thrown.
   * <p>
   * Whether profiling is already running can be checked with {@link #isProfilingStarted()}.
   * 
   * @param filePrefix Prefix of the file the profiling is written to.
   * @return Output stream to write the recording data to.
   * @throws IllegalArgumentException if the given {@code filePrefix} is {@code null}
   * @throws SecurityException if the security manager denies that
   *            {@link SecurityManager#checkPermission(java.security.Permission)}
   *            was called with {@link MonitoringPermission#EXECUTE_PERMISSION}
   */
   public static OutputStream startProfiling(String filePrefix) {
     // The permission check comes first, so a caller without permission gets SecurityException
     // even when filePrefix is null.
     MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
     if (filePrefix == null){
       throw new IllegalArgumentException("The parameter \"filePrefix\" is null.");
     }
     return theProfilingVMInterface.getOutputStream(filePrefix);
   }

   /**
    * Indicates whether VM profiling is running, i.e. whether the number of
    * active profiling runs is not zero.
    * To be sure that no profiling run is active one can
    * trigger the {@link #stopAllProfilingRuns()} method and
    * wait until control returns.
    *  
    * @return true if at least one profiling run is active.
    */
   public static boolean isProfilingStarted(){
     // Counted through VmInfo, not through the profiling interface. The answer reflects only the
     // moment of the call.
     return (VmInfo.getProfilingInfo().getNrOfActiveProfilingRuns() != 0);
   }
   

    /**
     * Stops all currently running profiling activities (all profiling runs).
     * The method requires that the security manager
     * grants the permission with {@link MonitoringPermission#EXECUTE_PERMISSION}.
     * 
     * @throws SecurityException if the security manager denies that
     *          {@link SecurityManager#checkPermission(java.security.Permission)}
     *          was called with {@link MonitoringPermission#EXECUTE_PERMISSION }
     */
    public static void stopAllProfilingRuns(){
	// Checked before delegating. Without permission, no run is stopped.
	MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
	theProfilingVMInterface.stopAllProfilingRuns();
    }   

    /**
     * Returns information about the profiling implementation.
     * 
     * @return information about the profiling implementation.
     */
    public static synchronized ProfilingVersion getVersion(){
      // Synchronized on VmProfiling.class. It is the only synchronized method here, so it does not
      // serialize with startProfiling or stopAllProfilingRuns.
      return theProfilingVMInterface.getVersion();
    }   
}
