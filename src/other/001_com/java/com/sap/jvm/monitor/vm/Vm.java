package com.sap.jvm.monitor.vm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This interface gives access to information about a virtual machine. In addition this
 * interface allows remote control of the virtual machine.
 */
public interface Vm {

  /**
   * Returns the id of this virtual machine.
   * @return the id of this virtual machine
   * @deprecated
   */
  public int getVmIndex();

  /**
   * Returns a string representation of this virtual machine.
   *
   * @return String representation of this virtual machine
   * @deprecated
   */
  public String encode();

  /**
   * Returns <code>true</code> if the virtual machine can be connected. Returns
   * <code>false</code> if the monitored virtual machine is terminating or has already
   * terminated.
   *
   * @return <code>true</code> if this virtual machine is still valid
   * @deprecated
   */
  public boolean isValid();

  /**
   * Returns a snapshot containing information of the monitored virtual machine.
   *
   * @return a snapshot of the monitored virtual machine
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmSnapshot getVmSnapshot() throws InvalidVmException;

  /**
   * Returns memory information about the monitored virtual machine.
   *
   * @return A snapshot of memory information
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmMemoryInfo getMemoryInfo() throws InvalidVmException;

  /**
   * Returns time information about the monitored virtual machine.
   *
   * @return A snapshot of time information
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmTimeInfo getTimeInfo() throws InvalidVmException;

  /**
   * Returns a snapshot of the state of the monitored virtual machine.
   *
   * @return the state of the monitored virtual machine
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmStateInfo getStateInfo()  throws InvalidVmException;

  /**
   * Returns start information for the monitored virtual machine.
   *
   * @return a snapshot of the start information for the monitored virtual machine
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmStartInfo getStartInfo() throws InvalidVmException;

  /**
   * Returns debug information for the monitored virtual machine.
   *
   * @return a snapshot of the debug information for the
   * monitored virtual machine
   *
   * @throws InvalidVmException
   *      if the virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmDebugInfo getDebugInfo() throws InvalidVmException;

  /**
   * Returns profiling information for the monitored virtual machine.
   *
   * @return a snapshot of the profiling information for the
   * monitored virtual machine
   *
   * @throws InvalidVmException
   *      if the virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmProfilingInfo getProfilingInfo() throws InvalidVmException;

  /**
   * Returns the trace flags for the monitored virtual machine.
   *
   * @return  the trace flags of the monitored virtual machine
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  VmTraceFlagsSet getTraceFlags() throws InvalidVmException;

  /**
   * Modifies the trace flags for the monitored virtual machine.
   *
   * @param newTraceFlags the new trace flags
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void setTraceFlags(VmTraceFlagsSet newTraceFlags) throws InvalidVmException;

  /**
   * Sets the ranges of valid debug ports for virtual machines.
   *
   * @param defaultDebugPortRangeSpec the port range
   *
   * @throws InvalidVmException
   * if the monitored virtual machine is not valid
   * @deprecated
   */
  public void setDefaultDebugPortRange(PortRange defaultDebugPortRangeSpec) throws InvalidVmException;

  /**
   * Sets the ranges of valid profiling ports for virtual machines.
   *
   * @param defaultProfilingPortRangeSpec the port range
   *
   * @throws InvalidVmException
   * if the monitored virtual machine is not valid
   * @deprecated
   */
  public void setDefaultProfilingPortRange(PortRange defaultProfilingPortRangeSpec) throws InvalidVmException;

  /**
   * Exits the virtual machine with the given exit status code.
   *
   * @param exitStatus the exit status code
   * @throws InvalidVmException
   *      if monitored virtual machine is not valid
   * @deprecated
   */
  public void exit(int exitStatus) throws InvalidVmException;

  /**
   * Writes a stack dump to the default output file of the monitored JVM.
   *
   * @throws IOException
   *      if an error occurs while sending the command for printing the stack dump
   * @deprecated
   */
  public void printStackDump() throws IOException;

  /**
   * Prints a stack dump to the given path.
   *
   * @param path the path of the stack dump file
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  public void printStackDump(String path) throws IOException;

  /**
   * Returns a stack dump.
   *
   * @return the stack dump as a list of strings
   *
   * @throws IOException
   *      if an error occurs while sending the command for printing the stack dump
   * @deprecated
   */
  public ArrayList<String> getStackDump() throws IOException;

  /**
   * Writes a heap dump binary file to the default heap dump path of the monitored JVM
   * that can be later analyzed by a heap dump analyzer (e.g. jhat).
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  public void dumpHeap() throws IOException;

  /**
   * Writes a heap dump binary file to the specified path that can be later
   * analyzed by a heap dump analyzer (e.g. jhat).
   *
   * @param path the path of the heap dump file
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  public void dumpHeap(String path) throws IOException;

  /**
   * Triggers a garbage collection in the monitored JVM.
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void forceGc() throws InvalidVmException;

  /**
   * Triggers a full garbage collection in the monitored JVM.
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void forceMaxGc() throws InvalidVmException;

  /**
   * Dumps the GC history to the default output file of the monitored JVM.
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpGcHistory() throws IOException;

  /**
   * Returns the GC history.
   *
   * @return the content of the GC history
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getGcHistory() throws IOException;

  /**
   * Returns the currently active GC history as file represented by a byte[].
   * @return a <code>byte[]</code> containing the GC history.
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  byte[] retrieveCompleteGcHistory() throws InvalidVmException;

  /**
   * Dumps the simple class statistic to the default output file of the monitored
   * JVM.
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpClassStatistic() throws IOException;

  /**
   * Dumps the detailed class statistic to the default output file of the monitored
   * JVM.
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpDetailedClassStatistic() throws IOException;

  /**
   * Returns the simple class statistic of the monitored JVM.
   * @return the simple class statistic
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getClassStatistic() throws IOException;

  /**
   * Returns the detailed class statistic of the monitored JVM.
   *
   * @return the detailed class statistic
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getDetailedClassStatistic() throws IOException;

  /**
   * Dumps a dynamic library (DLL) localization and (on Windows platforms)
   * version information to a default output file of the monitored JVM.
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpDllInformation() throws IOException;
  
  /**
   * Returns dynamic library (DLL) localization and (on Windows platforms)
   * version information of the monitored JVM.
   * 
   * @return the dll information as string.
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getDllInformation() throws IOException;
  
  /**
   * Dumps the codeblobs of the monitored JVM to the default output file.
   *
   * @param filter
   *            allows to choose which kind of codeblobs should be retrieved.
   * @param verbose
   *            specifies whether a verbose output is provided or not.
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpCodeblobs(String filter, boolean verbose) throws IOException;
  
  /**
   * Returns the codeblobs of the monitored JVM.
   *
   * @param filter
   *            allows to choose which kind of codeblobs should be retrieved.
   * @param verbose
   *            specifies whether a verbose output is provided or not.
   * 
   * @return the codeblobs
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getCodeblobs(String filter, boolean verbose) throws IOException;
  
  /**
   * Dumps the hs_error info of the monitored JVM, used for
   * debugging and analysis of crash dumps.
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpHsErrorInfo() throws IOException;

  /**
   * Returns the hs_error info of the monitored JVM, used for 
   * debugging and analysis of crash dumps.
   *
   * @return the hs_error_log content as string.
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getHsErrorInfo() throws IOException;
  
  
  /**
   * Dumps the symbol section information of the monitored JVM.
   *
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  void dumpSymbolInfo() throws IOException;

  /**
   * Returns the result of the command symbolinfo which prints the symbol sections.
   * @return the result of the command symbolinfo
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getSymbolInfo() throws IOException;

  /**
   * Returns the result of the command symbolinfo which prints the symbol sections.
   *
   * @return the result of the command symbolinfo
   * @param count the count of entries in the json return
   * 
   * @throws IOException
   *      if an I/O error occurs
   * @deprecated
   */
  List<String> getSymbolInfo(int count) throws IOException;

  /**
   * Internally dumps the current safepoint state.
   * 
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void dumpSafepointState() throws InvalidVmException;

  /**
   * Gets the flight recorder history.
   * 
   * @param count the count of entries
   * @return
   *     the {@link List} {@link String} history entries
   * 
   * @throws IOException
   *      throws if an error occurred while getting the history
   * @deprecated
   */
  List<String> getFlightrecorder(int count) throws IOException;
  
  /**
   * Starts a remote debug connection.
   * To stop the debugger call {@link #stopDebug()}.
   *
   * @param policy (optional) suspend policy for this vm
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void startDebug(SuspendPolicy policy) throws InvalidVmException;

  /**
   * Starts a local debug connection.
   * To stop the debugger call {@link #stopDebug()}.
   *
   * @param policy optional parameter defining the suspend policy to use
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void startLocalDebug(SuspendPolicy policy) throws InvalidVmException;

  /**
   * Stops debugging on the monitored virtual machine.
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void stopDebug() throws InvalidVmException;

  /**
   * Start profiling on the monitored virtual machine.
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void startProfiling() throws InvalidVmException;

  /**
   * Stops profiling on the monitored virtual machine.
   *
   * @throws InvalidVmException
   *      if this virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void stopProfiling() throws InvalidVmException;

  /**
   * Determines whether the target VM supports the given operation.
   *
   * @param operation
   * The operation to check whether it is supported
   * @return
   * true if a operation is supported, false otherwise
   * @throws InvalidVmException
   * if the Vm has terminated
   * @deprecated
   */
  boolean supportsOperation(MonitorOperation operation) throws InvalidVmException;

  /**
   * Performs the given operation on the target vm.
   *
   * @param operation
   *     The operation to execute
   * @param arguments
   *     Optional arguments required for the operation
   * @return
   *     The result of the command.
   *
   * @throws IOException
   *      If the operation could not be performed.
   * @deprecated
   */
  List<String> performOperation(MonitorOperation operation, String... arguments) throws IOException;
  
  /**
   * Returns whether the attach server of the JVM has been started.
   * @return whether the attach server of the JVM has been started
   * @throws InvalidVmException
   *      if the virtual machine has terminated or cannot be connected
   * @deprecated
   */
  boolean attachServerIsStarted() throws InvalidVmException;

  /**
   * Launches the attach server of the JVM.
   * @throws InvalidVmException
   *      if the virtual machine has terminated or cannot be connected
   * @deprecated
   */
  void startAttachServer() throws InvalidVmException;
}
