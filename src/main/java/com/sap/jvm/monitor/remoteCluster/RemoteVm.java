package com.sap.jvm.monitor.remoteCluster;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A RemoteVM
 */
public interface RemoteVm extends Remote {
    /**
     * Checks whether this Vm handle is valid or not
     * 
     * @return <code>true</code> should be a valid handle
     */
    public boolean isValid() throws RemoteException;

    /**
     * Returns the index of the Vm
     * 
     * @return the index of the Vm
     */
    public int getVmIndex() throws RemoteException;

    /**
     * Encodes this Vm into a string
     * 
     * @return string representation of this Vm
     */
    public String encode() throws RemoteException;

    /**
     * Creates a snapshot of this Vm
     * 
     * @return the created snapshot
     * @throws InvalidVmException
     *             if the Vm is no longer valid
     */
    public VmSnapshot getVmSnapshot() throws InvalidVmException,
	    RemoteException;

    /**
     * Gives information about the memory consumption of this Vm
     * @return VmMemoryInfo object
     * @throws InvalidVmException
     */
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException,
	    RemoteException;

    /**
     * Gives information about the time used by this Vm
     * @return VmTimeInfo object
     * @throws InvalidVmException
     */
    public VmTimeInfo getTimeInfo() throws InvalidVmException, RemoteException;

    /**
     * Gives information about the startup state of this Vm
     * @return VmStateInfo object
     * @throws InvalidVmException
     */
    public VmStateInfo getStateInfo() throws InvalidVmException, RemoteException;

    /**
     * Gives information about the start up parameters of this Vm
     * @return VmStartInfo object
     * @throws InvalidVmException
     */
    public VmStartInfo getStartInfo() throws InvalidVmException,
	    RemoteException;

    /**
     * Gives debug information about this Vm
     * @return VmDebugInfo object
     * @throws InvalidVmException
     */
    public VmDebugInfo getDebugInfo() throws InvalidVmException,
	    RemoteException;

    /**
     * Gives information about the profiling capabilities and state of this Vm
     * @return VmProfilingInfo
     * @throws InvalidVmException
     */
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException,
	    RemoteException;

    /**
     * Gets the trace flags set if any is set
     * 
     * @return the set of trace flags turned on
     */
    public VmTraceFlagsSet getTraceFlags() throws InvalidVmException,
	    RemoteException;

    /**
     * enables/disables specific trace flags
     * 
     * @param tf flags to set
     */
    public void setTraceFlags(VmTraceFlagsSet tf) throws InvalidVmException,
	    RemoteException;

    /**
     * Sets the default debug port range for the Vm every time it will be
     * started.
     * <p>
     * This method can be called only, if debug port information is available
     * via {@link #getDebugInfo()}.
     * </p>
     * 
     * @param portRange
     *                new default debug port range for the Vm
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void setDefaultDebugPortRange(PortRange portRange)
	    throws InvalidVmException, RemoteException;

    /**
     * Sets the default profiling port range for the Vm every time it will be
     * started.
     * <p>
     * This method can be called only, if profiling port information is
     * available via {@link #getProfilingInfo()}.
     * </p>
     * 
     * @param portRange
     *                new default profiling port range for the Vm
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void setDefaultProfilingPortRange(PortRange portRange)
	    throws InvalidVmException, RemoteException;

    /**
     * Calls the exit method of the Vm
     * @param exitCode
     *                exitCode to be used for the System.exit() call
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void exit(int exitCode) throws InvalidVmException, RemoteException;

    /**
     * Prints a stack dump.
     */
    public void printStackDump() throws IOException, RemoteException;

    /**
     * Returns a stack dump.
     * 
     * @return the stack dump as list of strings
     */
    public List<String> getStackDump() throws IOException, RemoteException;

    /**
     * Writes a stack dump into the given file.
     * 
     * @param fileName
     *                output file name
     */
    public void printStackDump(String fileName) throws IOException,
	    RemoteException;

    /**
     * Initiates the writing of a hprof dump to the standard location
     * @throws IOException
     */
    public void dumpHeap() throws IOException, RemoteException;

    /**
     * Initiates the writing of a hprof dump to the given file
     * @param fileName
     * @throws IOException
     */
    public void dumpHeap(String fileName) throws IOException, RemoteException;

    /**
     * Forces a garbage collection
     * @throws InvalidVmException
     */
    public void forceGc() throws InvalidVmException, RemoteException;

    /**
     * Forces a major (full) garbage collection
     * @throws InvalidVmException
     */
    public void forceMaxGc() throws InvalidVmException, RemoteException;

    /**
     * Prints out the gc history to the standard output
     * @throws IOException
     */
    public void dumpGcHistory() throws IOException, RemoteException;
    
    /**
     * Returns the gc history of the memory manager.
     */
    public List<String> getGcHistory() throws IOException, RemoteException;

    /**
     * Prints out the class statistic
     * @throws IOException
     */
    public void dumpClassStatistic() throws IOException, RemoteException;

    /**
     * Prints out the detailed class statistic
     * @throws IOException
     */
    public void dumpDetailedClassStatistic() throws IOException, RemoteException;

    /**
     * Returns the class statistic
     * 
     * @return the class statistic as list of strings
     */
    public List<String> getClassStatistic() throws IOException, RemoteException;

    /**
     * Returns the detailed class statistic
     * 
     * @return the detailed class statistic as list of strings
     */
    public List<String> getDetailedClassStatistic() throws IOException,
	    RemoteException;

    /**
     * Prints out the codeblobs
     * @param filter is only evaluated if !verbose. Therefore the value does not play a role in the case verbose is set to true.
     * @param verbose If set to true all code locations will be printed.
     * @throws IOException
     */
    public void dumpCodeblobs(String filter, boolean verbose)
	    throws IOException, RemoteException;

    /**
     * Returns the codeblobs
     * @param filter is only evaluated if !verbose. Therefore the value does not play a role in the case verbose is set to true.
     * @param verbose If set to true all code locations will be returned.
     * 
     * @return the codeblobs as list of strings
     */
    public List<String> getCodeblobs(String filter, boolean verbose)
	    throws IOException, RemoteException;

    /**
     * Prints the content of hs_error%p.log file in the output logfile
     * @throws IOException
     */
    public void dumpHsErrorInfo() throws IOException, RemoteException;
    
    /**
     * Returns the content of hs_error%p.log file
     * @return hs_error%p.log file as list of strings
     */
    public List<String> getHsErrorInfo() throws IOException, RemoteException;

    /**
     * Prints the natmemstat and vmstat statistic to the outputlog file
     * @throws IOException
     */
    public void dumpSymbolInfo() throws IOException, RemoteException;

    /**
     * Returns the natmemstat and vmstat statistic
     * @return natmemstat and vmstat info as list of strings
     */
    public List<String> getSymbolInfo() throws IOException, RemoteException;

    /**
     * Returns the natmemstat and vmstat statistic
     * @param verbose If set to > 0 the vmstatistic will be returned else the native statistic.
     * @return natmemstat and vmstat info as list of strings
     */
    public List<String> getSymbolInfo(int verbose) throws IOException, RemoteException;

    /**
     * Prints the safepoint and vmstate infos 
     * @throws InvalidVmException
     */
    public void dumpSafepointState() throws InvalidVmException, RemoteException;

    /**
     * Prints the full dlldump to the outputlog file
     * @throws IOException
     */
    public void dumpDllInformation() throws IOException, RemoteException;
    /**
     * Returns the full dlldump
     * @throws IOException
     */
    public List<String> getDllInformation() throws IOException, RemoteException;

    /**
     * Returns the output from the XRAY Flightrecorder
     * @param command specifies which information is retrieved
     * @return StringList with the output from XRAY flightrecorder
     */
     public List<String> getFlightrecorder(int command) throws IOException, RemoteException;
    
    /**
     * Activates the debugger.
     * 
     * @param suspendPolicy
     *                the suspend policy which shall be used for debugging
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void startDebug(SuspendPolicy suspendPolicy)
	    throws InvalidVmException, RemoteException;

    /**
     * Activates the debugger for local debugging.
     * 
     * @param suspendPolicy
     *                the suspend policy which shall be used for debugging
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void startLocalDebug(SuspendPolicy suspendPolicy)
	    throws InvalidVmException, RemoteException;

    /**
     * Deactivates the debugger
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void stopDebug() throws InvalidVmException, RemoteException;

    /**
     * Activates the profiling.
     * @throws InvalidVmException
     */
    public void startProfiling() throws InvalidVmException, RemoteException;

    /**
     * Deactivates the profiler
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public void stopProfiling() throws InvalidVmException, RemoteException;
    /**
     * Checks if the Vm supports the specified operation
     * @throws InvalidVmException
     */
    
    
    public boolean supportsOperation(MonitorOperation operation)
    	throws InvalidVmException, RemoteException;
    
    /**
     * Performs the specified operation with the given arguments
     * @return the output of the operation as list of strings
     */
    public List<String> performOperation(MonitorOperation operation,
    		String... arguments) throws IOException, RemoteException;
    
    /** * Starts the attach server of the VM.
    * 
    * @throws InvalidVmException
    *                 if the Vm is no longer valid
    */
    public void startAttachServer() throws InvalidVmException, RemoteException;

    /**
    * Checks if the attach server is started or not. 
    * 
    * @return a boolean reflecting if the attach server is started or not
    * @throws InvalidVmException
    *                 if the Vm is no longer valid
    */
    public boolean attachServerIsStarted() throws InvalidVmException, RemoteException;
    
    /**
     * Recieves the complete Gc History as a byte[] and Logentrys
     * @return the Gc log as byte[]
     * @throws InvalidVmException
     *                 if the Vm is no longer valid
     */
    public byte[] retrieveCompleteGcHistory() throws InvalidVmException, RemoteException;
    
}
