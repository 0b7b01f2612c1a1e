package com.sap.jvm.monitor.vm;

import java.util.ArrayList;

/**
 * Represents a virtual machine.
 * Methods that throw a InvalidVmException will throw this exception in case a VM was exited after this object was created.
 */
public interface Vm {    
    //*************************************************************************************************************************                                                                                                
    //               Unique VM identification                                                                                 
    //*************************************************************************************************************************
    
    /**
     * Checks whether this VM instance is still valid.
     * A VM ends with the termination of the corresponding process.
     *
     * @return true for everything but zombie Vms (i.e. the ones that have exited yet).
     */
    public boolean isValid();

    /**
     * Returns the VM's index.
     * A VM's index is an unique identifier for a set of VMs with the same vm name.
     *
     * @return VM's index
     */
    public int getVmIndex();

    /**
     * Returns a String encoding this Vm.
     *
     * @return String, describing this Vm
     */
    public String encode();
    
    //****************************************************************************
    //               Get Information about this VM                                
    //****************************************************************************
    
    /**
     * Gets a snapshot of the information of this VM at this moment.
     * 
     * @return VM data as {@link VmSnapshot} object.
     */
    public VmSnapshot getVmSnapshot() throws InvalidVmException;
    
    /**
     * Gets the VM's memory information.
     * 
     * @return VM's memory information as {@link VmMemoryInfo} object.
     */
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException;
    
    /**
     * Gets the VM-specific timing data, such as VM uptime and CPU consumption for garbage collection.
     *
     * @return VM timing data as {@link VmTimeInfo} object.
     */
    public VmTimeInfo getTimeInfo() throws InvalidVmException;

    /**
     * Gets the VM's state.
     *
     * @return VM's state as {@link VmStateInfo} object.
     */
    public VmStateInfo getStateInfo() throws InvalidVmException;

    /**
     * Gets the VM's start information, such as commandline, JVM options, security policies,
     * classpath, bootclasspath, etc.
     *
     * @return VM start information as {@link VmStartInfo} object.
     */
    public VmStartInfo getStartInfo() throws InvalidVmException;

    /**
     * Gets the debug information of the given VM.
     *
     * @return VM debug information as {@link VmDebugInfo} object.
     */
    public VmDebugInfo getDebugInfo() throws InvalidVmException;

    /**
     * Gets the profiling information of the given VM.
     *
     * @return VM profiling information as {@link VmProfilingInfo} object.
     */
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException;

    /**
     * Gets the trace flags of the given VM.
     *
     * @return the trace flags of this VM
     */
    public VmTraceFlagsSet getTraceFlags() throws InvalidVmException;
    
    /**
     * Allows to change the trace flags at runtime.
     * For the flags to take effect, the VM has to be started with the parameter
     * "-Dcom.sap.vitrace.prop=[InputStream]", where [InputStream] is a readable
     * data stream with the customized trace flags
     *
     * @param traceFlags the trace flags to set
     */
    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException;

    //*******************************************************************************
    //          Debugging / Profiling -- start monitor commands                      
    //*******************************************************************************
    
    /**
     * Sets the default port range that the debug agents try to bind. The debug agent
     * iterates over all valid ports in the range trying to bind the current port. It terminates
     * the iteration on the first successful bind operation.
     *
     * @param defaultPortRange New default port range. <strong>Setting this parameter to <i>null</i> 
     * sets the default range to default values</strong>.
     */
    public void setDefaultDebugPortRange(PortRange defaultPortRange) throws InvalidVmException;
    
    /**
     * Sets the default port range that the profiling agents try to bind. The profiling agent
     * iterates over all valid ports in the range trying to bind the current port. It terminates
     * the iteration on the first successful bind operation.
     *
     * @param defaultPortRange New default port range. <strong>Setting this parameter to <i>null</i> 
     * sets the default range to default values</strong>.
     */
    public void setDefaultProfilingPortRange(PortRange defaultPortRange) throws InvalidVmException;

    /**
     * Terminates the JVM with a given exit code.
     * 
     * @param exitCode The exit code of this JVM (0 exit without error)
     */
    public void exit(int exitCode) throws InvalidVmException;

    //********************************************************************************                                                        
    //             Commands                                                           
    //********************************************************************************
    
    /**
     * Prints a stack dump to stdErr (traceFile) of the VM. 
     */
    public void printStackDump() throws InvalidVmException;
    
    /**
     * Prints a stack dump to a specified file of the VM.
     *
     * @param fileName name of the trace file in which the stack dump is performed
     */
    public void printStackDump(String fileName) throws InvalidVmException;
    
    /**
     * Gets the stack dump as ArrayList, each element representing a line of the stack dump
     *
     * @return String array list with the results, null in any error case
     */
    public ArrayList<String> getStackDump() throws InvalidVmException;
    
    /**
     * Dumps heap information to stdErr (traceFile) of the VM.
     */
    public void dumpHeap() throws InvalidVmException;
    
    /**
     * Dumps heap information to a specified file.
     *
     * @param filePrefix name prefix for a heap dump file. Garbage collector uses this name for data collection.
     */
    public void dumpHeap(String filePrefix) throws InvalidVmException;
    
    /**
     * Forces a garbage collection cycle.
     */
    public void forceGc() throws InvalidVmException;
    
    /**
     * Forces Full GC (full garbage collection) cycle.
     */
    public void forceMaxGc() throws InvalidVmException;

    /**
     * Prints the GC history to stdErr (traceFile) of the VM.
     */
    public void dumpGcHistory() throws InvalidVmException;

    /**
     * Gets the GC history as ArrayList, each element representing a line of the GC history.
     *
     * @return String array list with the results, null in any error case
     */
    public ArrayList<String> getGcHistory() throws InvalidVmException;
    
    /**
     * Prints the class statistic to stdErr (traceFile) of the VM.
     */
    public void dumpClassStatistic() throws InvalidVmException;
    
    /**
     * Prints a detailed class statistic to stdErr (traceFile) of the VM.
     */
    public void dumpDetailedClassStatistic() throws InvalidVmException;
    
    
    /**
     * Gets the class statistic as ArrayList, each element representing a line of the statistic.
     *
     * @return String array list with the results, null in any error case
     */
    public ArrayList<String> getClassStatistic() throws InvalidVmException;
    
    /**
     * Gets the detailed class statistic as ArrayList, each element representing a line of the statistic.
     *
     * @return String array list with the results, null in any error case
     */
    public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException;
    
    /**
     * Dumps the DLL info to stdErr (traceFile) of the VM
     */
    public void dumpDllInformation() throws InvalidVmException;
    
    /**
     * Gets the DLL info stored as an ArrayList of Strings.
     *
     * @return a string array list with the results, null in any error case.
     */
    public ArrayList<String> getDllInformation() throws InvalidVmException;
    
    /**
     * Performs code blob dump and stores the data in trace file of stdErr (traceFile).
     *
     * @param type possible code blob types are: all, adapter, stub, buffered_inl_stubs,
     *             nmethod, runtime_stubs, deoptimization, uncommon_trap, exception_handler,
     *             and safepoint
     * @param printLifeTime  if true, timestamp data is added to the GC dump
     */
    public void dumpCodeblobs(String type, boolean printLifeTime) throws InvalidVmException;

    /**
     * Gets the codeblobs as ArrayList, each element represents a line of the codeblobs.
     *
     * @param type possible code blob types are: all, adapter, stub, buffered_inl_stubs,
     *             nmethod, runtime_stubs, deoptimization, uncommon_trap, exception_handler,
     *             and safepoint
     * @param printLifeTime  if true, timestamp data is added to the GC dump
     *
     * @return String array list with the results, null in any error case.
     */
    public ArrayList<String> getCodeblobs(String type, boolean printLifeTime) throws InvalidVmException;
    
    /**
     * Prints the HS error information to stdErr (traceFile) of the VM.
     */
    public void dumpHsErrorInfo() throws InvalidVmException;
    
    /**
     * Gets the HS error information as ArrayList, each element representing a line of the HS error information.
     *
     * @return String array list with the results, null in any error case.
     */
    public ArrayList<String> getHsErrorInfo() throws InvalidVmException;
    
    /*
     * Prints symbol information (string_table and symbol_table) to stdErr (traceFile) of the VM.
     */
    public void dumpSymbolInfo() throws InvalidVmException;
    
    /*
     * Gets the symbol information as an ArrayList of Strings
     * 
     * @param maxNumberOfSymbols the maximum number of symbols which shall be returned
     * @return symbol information as an ArrayList of Strings
     */
    public ArrayList<String> getSymbolInfo(int maxNumberOfSymbols) throws InvalidVmException;
    
    /*
     * Gets the symbol information as an ArrayList of Strings
     * 
     * @return the symbol information as an ArrayList of Strings
     */
    public ArrayList<String> getSymbolInfo() throws InvalidVmException;
    
    /**
     * Dumps Safepoint State to console. 
     * Not applicable in production mode.
     */
    public void dumpSafepointState() throws InvalidVmException;
        
    /**
     * Gets the flightrecorder information as an ArrayList of Strings.
     * 
     * @param entryType 0: stacktrace, 1: method, 2: monitor, 3: all
     * @return a string array list with the results, null in any error case.
     */
    public ArrayList<String> getFlightrecorder(int entryType) throws InvalidVmException;
    
    //*********************************************************************************
    //      Debug / Profiling Control commands
    //*********************************************************************************
    
    /**
     * Attaches a debugger to this VM.
     *
     * @param suspendPolicy suspend policy. Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}
     */
    public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException;
    
    /*
     * Flushes one session of attached debugger from VM.
     */
    public void stopDebug() throws InvalidVmException;
    
    /*
     * Attaches profiler to this VM.
     */
    public void startProfiling() throws InvalidVmException;
    
    /**
     * Flushes one session of attached profiler from VM.
     */
    public void stopProfiling() throws InvalidVmException;
    
    //*********************************************************************************
    //    Perform an Operation
    //*********************************************************************************
    
    /**
     * Retrieves whether an operation is supported.
     * 
     * @param operation the operation
     * @return true if the operation is supported
     */
    public boolean supportsOperation(MonitorOperation operation) throws InvalidVmException;
    
    /**
     * Performs an operation and retrieves the result 
     * as an ArrayList of Strings.
     * 
     * @param operation the operation
     * @param arguments the arguments for the operation
     * @return the result
     */
    public ArrayList<String> performOperation(MonitorOperation operation, String... arguments) throws InvalidVmException;
    
    //*********************************************************************************
    //    Attach Server Support
    //*********************************************************************************
    
    /*
     * Starts an attach server that returns the data requested
     * by a usually external client. This is used for Cloud Diagnosis Support.
     */
    public void startAttachServer() throws InvalidVmException;
    
    /**
     * Counterpart to startAttachServer: reports whether the attach server is running. In this
     * interface, isValid, getVmIndex and encode declare no InvalidVmException, while every other
     * method may throw it once the VM has exited. Several getters document null as their result on
     * any error, so check for null before iterating.
     */
    public boolean attachServerIsStarted() throws InvalidVmException;
    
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
    public byte[] retrieveCompleteGcHistory() throws InvalidVmException;
}
