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

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Represents a VM on a remote machine.
 * Methods that throw a InvalidVmException will throw this exception in case a VM was exited after this object was created.
 */
public interface RemoteVm extends Remote {

    //*************************************************************************************************************************                                                                                                
    //               Unique VM identification                                                                                 
    //*************************************************************************************************************************
    
    /**
     * Checks whether this VM instance is still valid.
     * A VM ends with the termination of the corresponding process.
     *
     * @return true for everything but zombie Vms (i.e. the ones that have exited yet).
     */
    public boolean isValid() throws RemoteException;

    /*
     * Returns the VM's index.
     * A VM's index is an unique identifier for a set of VMs with the same vm name.
     * 
     * @return VM's index
     */
    public int getVmIndex() throws RemoteException;

    /*
     * Returns a String encoding this Vm.
     *
     * @return String, describing this Vm
     */
    public String encode() throws RemoteException;
    
    //****************************************************************************
    //               Get Information about this VM                                
    //****************************************************************************
    
    /**
     * Gets a snapshot of the information of this VM at this moment.
     *
     * @return The VM data
     * @see VmSnapshot
     */
    public VmSnapshot getVmSnapshot() throws InvalidVmException, RemoteException;
    
    /**
     * Gets a snapshot about the memory information of this VM at this moment.
     *
     * @return VM's memory information
     * @see VmMemoryInfo
     */
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets the VM-specific timing data, such as VM uptime and CPU consumption for garbage collection.
     *
     * @return VM timing data
     * @see VmTimeInfo
     */
    public VmTimeInfo getTimeInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets the VM's state.
     *
     * @return VM's state
     * @see VmStateInfo
     */
    public VmStateInfo getStateInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets the VM's start information, such as commandline, JVM options, security policy, etc.
     *
     * @return VM start information
     * @see VmStartInfo
     */
    public VmStartInfo getStartInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets the debug information of the given VM.
     *
     * @return VM debug information
     * @see VmDebugInfo
     */
    public VmDebugInfo getDebugInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets the profiling information of the given VM.
     *
     * @return VM profiling information
     * @see VmProfilingInfo
     */
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Returns, which trace flags are set for the given VM
     *
     * @return trace flags of this VM
     */
    public VmTraceFlagsSet getTraceFlags() throws InvalidVmException, RemoteException;
    
    /**
     * Allows to change the trace flags at runtime.
     * For the flags to take effect, the VM has to be started with the parameter
     * "-Dcom.sap.vitrace.prop=[InputStream]", where [InputStream] is a readable
     * data stream with the customized trace flags
     * @param traceFlags The new set of trace flags
     */
    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException, RemoteException;
    
    //*******************************************************************************
    //          Debugging / Profiling -- start monitor commands                      
    //*******************************************************************************
    
    /**
     * Sets the default port range that the debug agents try to bind. The debug agent
     * iterates over all valid ports in the range trying to bind the current port. It terminates
     * the iteration on the first successful bind operation.
     *
     * @param defaultPortRange New default port range. Resetting this "null" sets the default range to default values.
     */
    public void setDefaultDebugPortRange(PortRange defaultPortRange) throws InvalidVmException, RemoteException;
    
    /**
     * Sets the default port range that the profiling agents try to bind. The profiling agent
     * iterates over all valid ports in the range trying to bind the current port. It terminates
     * the iteration on the first successful bind operation.
     *
     * @param defaultPortRange New default port range. Resetting this "null" sets the default range to default values.
     */
    public void setDefaultProfilingPortRange(PortRange defaultPortRange) throws InvalidVmException, RemoteException;
    
    /**
     * Terminates the VM with a given exit code.
     * 
     * @param exitCode The exit code of this VM (0 exit without error)
     */
    public void exit(int exitCode) throws InvalidVmException, RemoteException;
    
    //********************************************************************************                                                        
    //             Commands                                                           
    //********************************************************************************
    
    /**
     * Prints a stack dump to stdErr (and the trace file) and returns immediately.
     */
    public void printStackDump() throws InvalidVmException, RemoteException;
    
    /**
     * Generates a stack dump and returns the dump data as an ArrayList
     * (in a list, each element of the list is one line of the stack dump).
     * 
     * @return the stack dump content as an ArrayList of Strings
     */
    public ArrayList<String> getStackDump() throws InvalidVmException, RemoteException;
    
    /**
     * Prints a stack dump into the given trace file.
     *
     * @param fileName name of the trace file in which the stack dump is performed.
     */
    public void printStackDump(String fileName) throws InvalidVmException, RemoteException;
    
    /**
     * Prints heap information to stdErr (and the trace file) and returns immediately.
     */
    public void dumpHeap() throws InvalidVmException, RemoteException;
    
    /**
     * Prints heap information to a given file and returns immediately.
     *
     * @param filePrefix name prefix for a heap dump file. Garbage collector appends extension to this name.
     */
    public void dumpHeap(String filePrefix) throws InvalidVmException, RemoteException;
    
    /**
     * Executes a garbage collection and returns immediately.
     */
    public void forceGc() throws InvalidVmException, RemoteException;
    
    /**
     * Executes a full garbage collection (full GC) and returns immediately.
     */
    public void forceMaxGc() throws InvalidVmException, RemoteException;
    
    /**
     * Dumps GC history to stdErr (and the trace file).
     */
    public void dumpGcHistory() throws InvalidVmException, RemoteException;
    
    /**
     * Generates GC history and returns the data as an ArrayList (each
     * line of the GC history information is an element of the ArrayList).
     *
     * @return GC history information as an ArrayList of Strings
     */
    public ArrayList<String> getGcHistory() throws InvalidVmException, RemoteException;
    
    /**
     * Prints class statistics to stdErr (and the trace file) and returns immediately.
     */
    public void dumpClassStatistic() throws InvalidVmException, RemoteException;
    
    /**
     * Prints detailed class statistics to stdErr (and the trace file) and returns immediately.
     */
    public void dumpDetailedClassStatistic() throws InvalidVmException, RemoteException;
    
    /**
     * Generates class statistics and returns the information as an ArrayList of Strings.
     */
    public ArrayList<String> getClassStatistic() throws InvalidVmException, RemoteException;
    
    /**
     * Generates detailed class statistics and returns the
     * information as an ArrayList of Strings
     */
    public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException, RemoteException;
    
    
    /**
     * Prints codeblobs information to stdErr (and the trace file) and returns immediately.
     * @param codeblobType the filter for the code blobs. The following filters are possible:
     *        <ul>
     *        <li>all</li>
     *        <li>adapter</li>
     *        <li>stub</li>
     *        <li>nmethod</li>
     *        <li>runtime_stubs</li>
     *        <li>buffered_inl_stubs</li>
     *        <li>deoptimization</li>
     *        <li>uncommon_trap</li>
     *        <li>exception_handler</li>
     *        <li>safepoint</li>
     *        </ul>
     * @param printLifetime if set to true, the lifetime will also be printed out (if a code blob is
     *                      deallocated, the dealloc time is printed as well)
     */
    public void dumpCodeblobs(String codeblobType, boolean printLifetime) throws InvalidVmException, RemoteException;
    
    /**
     * Returns the codeblobs as an ArrayList of Strings
     * @param codeblobType the filter for the code blobs. The following filters are possible:
     *        <ul>
     *        <li>all</li>
     *        <li>adapter</li>
     *        <li>stub</li>
     *        <li>nmethod</li>
     *        <li>runtime_stubs</li>
     *        <li>buffered_inl_stubs</li>
     *        <li>deoptimization</li>
     *        <li>uncommon_trap</li>
     *        <li>exception_handler</li>
     *        <li>safepoint</li>
     *        </ul>
     * @param printLifeTime if set to true, the lifetime will also be printed out (if a code blob is
     *                      deallocated, the dealloc time is printed as well)
     * @return the codeblobs information as an ArrayList of Strings
     */
    public ArrayList<String> getCodeblobs(String codeblobType, boolean printLifeTime) throws InvalidVmException, RemoteException;
    
    /**
     * Prints the <code>hs_err_pid</code> file to stdErr (and the trace file) and returns immediately.
     */
    public void dumpHsErrorInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets the <code>hs_err_pid</code> file as an ArrayList of Strings.
     * @return as an ArrayList of Strings
     */
    public ArrayList<String> getHsErrorInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Prints symbol table information to stdErr (and the trace file) and returns immediately.
     */
    public void dumpSymbolInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Gets symbol table information as an ArrayList of Strings.
     * @param maxNumberOfSymbols the maximum number of symbols which shall be taken into account
     * @return symbol table information as an ArrayList of Strings.
     */
    
    public ArrayList<String> getSymbolInfo(int maxNumberOfSymbols) throws InvalidVmException, RemoteException;
    /**
     * Gets symbol table information as an ArrayList of Strings.
     * @return symbol table information as an ArrayList of Strings.
     */
    public ArrayList<String> getSymbolInfo() throws InvalidVmException, RemoteException;
    
    /**
     * Dumps Safepoint State to stdErr (and the trace file) and returns immediately.
     */
    public void dumpSafepointState() throws InvalidVmException, RemoteException;
        
    /**
     * Prints DLL information to stdErr (and the trace file) and returns immediately.
     */
    public void dumpDllInformation() throws InvalidVmException, RemoteException;

    /**
     * Returns the DLL information for the given VM.
     */
    public ArrayList<String> getDllInformation() throws InvalidVmException, RemoteException;

    /**
     * Gets the flightrecorder information as an ArrayList of Strings.
     * @param entryType 0: stacktrace, 1: method, 2: monitor, 3: all
     * @return a string array list with the results, null in any error case.
     */
    public ArrayList<String> getFlightrecorder(int entryType) throws InvalidVmException, RemoteException;
    
    //*********************************************************************************
    //    Debug / Profiling Control commands
    //*********************************************************************************
    
    /**
     * Attaches a debugger.
     *
     * @param suspendPolicy global suspend policy. Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}
     */
    public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException, RemoteException;
    
    /*
     * Flushes one session of attached debugger from VM.
     */
    public void stopDebug() throws InvalidVmException, RemoteException;
    
    /*
     * Attaches profiler.
     */
    public void startProfiling() throws InvalidVmException, RemoteException;
    
    /**
     * Flushes one session of attached profiler from VM.
     */
    public void stopProfiling() throws InvalidVmException, RemoteException;
    
    //*********************************************************************************
    //    Perform an Operation
    //*********************************************************************************
    
    /**
     * Retrieves whether an operation is supported.
     * @param operation the operation
     * @return true if the operation is supported
     */
    public boolean supportsOperation(MonitorOperation operation) throws InvalidVmException, RemoteException;
    
    /**
     * Performs an operation and retrieves the result as an array list of strings
     * @param operation the operation
     * @param arguments the arguments for the operation
     * @return the result
     */
    public ArrayList<String> performOperation(MonitorOperation operation, String... arguments) throws InvalidVmException, RemoteException;

    //*********************************************************************************
    //    Cloud Diagnosis Support
    //*********************************************************************************
    
    /*
     * Starts an attach server in the JVM that returns the data requested
     * by a usually external client. This is used for Cloud Diagnosis Support.
     */
    public void startAttachServer() throws InvalidVmException, RemoteException;
    
    /**
     * Counterpart to startAttachServer: reports whether the attach server is running. As with
     * every method of this Remote interface, a transport failure surfaces as RemoteException
     * rather than InvalidVmException. Arguments and results that are not Remote, such as the
     * snapshots and ArrayLists, travel by serialization. The caller therefore gets copies, and
     * changing them does not affect the remote VM.
     */
    public boolean attachServerIsStarted() throws InvalidVmException, RemoteException;

    //*********************************************************************************
    //    GC History File
    //*********************************************************************************
    
    /**
     * If gc history file functionality is enabled (CL property com.sap.vm.gc_report_mode=0),
     * force communication manager thread (CM Reader) to send GC History now.
     *
     * For sending successfully, the following parameters must be set as CL properties:
     * com.sap.cm.client_endpoint=local successfully opendb JCoConnection
     * com.sap.engine.interfaces.messaging.ManagementClientReference=successfully received from CM client handshake
     *
     * @returns GC history file as byte array
     */
    public byte[] retrieveCompleteGcHistory() throws InvalidVmException, RemoteException;
}
