package com.sap.jvm.monitor.vm;

import java.io.IOException;
import java.util.List;

/**
 * This class represents a Virtual Machine. This class is used to address a particular VM. 
 */
public interface Vm {

	/**
	 * Returns the ID of the VM. This Id uniquely identifies the
	 * VM in the JVM.
	 * 
	 * @return the VM ID.
	 */
	public int getVmIndex();

	/**
	 * Encodes the VM-Object to a String. The string can be used to
	 * reference the VM even outside the same JVM.
	 * 
	 * @return a string referencing to this VM.
	 */
	public String encode();

	/**
	 * Checks whether the current VM is still available 
	 * within the JVM.
	 * 
	 * @return True, if the VM is available in the current JVM.
	 */
	public boolean isValid();

	/**
	 * Returns an snapshot of this VM. A snapshot contains information
	 * about the objects, classes, memory and time used in this VM.
	 * 
	 * @throws InvalidVmException Can be thrown if the VM is not a supported one.
	 * 
	 * @return a snapshot of this VM.
	 */
	public VmSnapshot getVmSnapshot() throws InvalidVmException;
	
	/**
	 * Returns memory information about the VM.
	 * This can be used to retrieve information abouts the total, used or free memory
	 * in the VM. 
	 * 
	 * @return information about the memory of this VM.
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException;
	
	/**
	 * Returns time information about the VM.
	 * This can be used to retrieve information abouts the total, used or free cpu time 
	 * in the VM. 
	 * 
	 * @return information about the time of this VM.
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmTimeInfo getTimeInfo() throws InvalidVmException;
	
	/**
	 * Returns state information about the VM.
	 * This can be used to get information e.g. about the start, exit and crash of 
	 * this particular VM. 
	 * 
	 * @return information about the state of this VM.
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmStateInfo getStateInfo() throws InvalidVmException;
	
	/**
	 * Returns start information about the VM.
	 * This can be used to get information e.g. about the start tme, program arguments etc. of 
	 * this particular VM. 
	 * 
	 * @return information about the start of this VM.
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmStartInfo getStartInfo() throws InvalidVmException;
	
	/**
	 * Returns information about the current debug settings. This can be used to get
	 * information about the debug host and port used by the local VM.
	 * 
	 * @return the current debug settings.
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmDebugInfo getDebugInfo() throws InvalidVmException;
	
	/**
	 * Returns information about the current profiling settings. This can be used to get
	 * information about the profiling host and port used by the local VM.
	 * 
	 * @return the current profiling settings.
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException;
	
	/** 
	 * Returns the current trace flag.
	 * 
	 * @return the trace flag set.
	 * 
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException;
	
	/**
	 * Sets the trace flag for the current VM.
	 * 
	 * @param traceFlags the trace flags object.
	 * 
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException;
	
	/** 
	 * Sets the default port range for DI debugger to be attached to this VM.
	 * 
	 * @param range
	 * @throws InvalidVmException
	 */
	public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException;
	
	/** 
	 * Sets the default port range for SAP profiling agent to be attached to this VM.
	 * 
	 * @param range
	 * @throws InvalidVmException
	 */
	public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException;

	/** 
	 * This method exits the current VM with the specified exit code.
	 * Note: Use with caution, as the whole VM is exited with this method call.
	 * 
	 * @param exitCode the code used to exit the VM.
	 */
	public void exit(int exitCode) throws InvalidVmException;
	
	/**
	 * Prints a stack dump to the default location.
	 * 
	 * @exception IOException Can be thrown if the stack dump fails.	 
	 */
	public void printStackDump() throws IOException;
	
	/**
	 * Prints a stack dump of the current VM to an own stack dump file.
	 * 
	 * @param stackDumpPath the path to store the stack dump to.
	 * @exception IOException Can be thrown if the stack dump fails.	 
	 */
	public void printStackDump(String stackDumpPath) throws IOException;
	
	/**
	 * Returns an XML based stack dump of the current VM.
	 * Note: XML is not the recommended default format, but used here for convenience.
	 * 
	 * @exception IOException Can be thrown, if the stack dump fails.
	 * @return A string collection with the whole stack dump.
	 */
	public List<String> getStackDump() throws IOException;
	
	/** 
	 * Dumps the heap into the default location.
	 * 
	 * @exception IOException thrown, if the memory dump fails
	 */
	public void dumpHeap() throws IOException;
	
	/**
	 * Dumps the heap of this VM to the specified location / file.
	 * 
	 * @param heapDumpFilename the filename of the dump.
	 * @exception IOException thrown, if the memory dump fails
	 */
	public void dumpHeap(String heapDumpFilename) throws IOException;
	
	/**
	 * Forces a yougn GC in the virtual machine. 
	 *
     * @throws InvalidVmException
	 */
	public void forceGc() throws InvalidVmException;

	/**
	 * Forces a major GC in the virtual machine. 
	 *
     * @throws InvalidVmException
	 */
	public void forceMaxGc() throws InvalidVmException;

	/**
	 * Dumps the GC history recorder into the default location.
	 *
	 * @exception IOException thrown, if the GC History Recoridng is switched off
	 */
	public void dumpGcHistory() throws IOException;
	
	/**
	 * Returns the GC history recorder as a text output.
	 *
	 * @return the content of the GC history recorder
	 * 
	 * @exception IOException thrown, if the GC history recorder is not available
	 */
	public List<String> getGcHistory() throws IOException;

	/**
	 * Returns the whole GC history recorder in the form of a binary file
	 *
	 * @return the binary content of the GC history recorder
	 *
	 * @exception InvalidVmException thrown, if the GC history recorder is not available
	 */
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException;

   /**
    * Dumps the class statistics to the default file.
	 *
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public void dumpClassStatistic() throws IOException;
	
   /**
    * Dumps the detailed class statistics to the default file.
	 *
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public void dumpDetailedClassStatistic() throws IOException;
	
	/**
	 * Returns class statistic information as a collection of text lines.
	 *
	 * @return the content of the dumped class statistic
	 * 
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public List<String> getClassStatistic() throws IOException;
	
	/**
	 * Returns detailed class statistic information as a collection of text lines.
	 *
	 * @return the content of the dumped class statistic
	 * 
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public List<String> getDetailedClassStatistic() throws IOException;

   /**
    * Dumps the Dll information to the default file.
	 *
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public void dumpDllInformation() throws IOException;
	
	/**
	 * Returns Dll information as a collection of text lines.
	 *
	 * @return the content of the dumped Dll information
	 * 
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public List<String> getDllInformation() throws IOException;
	
	/**
	 * Dumps interpreter code blob information.
	 * Note: Use with caution, might be a performance increasing operation and is only supported by recent VM's 
	 * 
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public void dumpCodeblobs(String codeSegRegEx, boolean verbose) throws IOException;

	/**
	 * Returns interpreter code blob information as a collection of text lines.
	 * Note: Use with caution, might be a performance increasing operation and is only supported by recent VM's 
	 *
	 * @return the content of the interpreter blob information.
	 * 
	 * @exception IOException is thrown, if the dumping fails. 
	 */
	public List<String> getCodeblobs(String codeSegRegEx, boolean verbose) throws IOException;

	/**
	 * Creates an hs_error log for the given VM. 
	 * 
	 * @throws IOException in case the dump cannot be written
	 */
	public void dumpHsErrorInfo() throws IOException;
	
	/**
	 * Returns the hs_error info of the current VM. Note that the method returns this from the VM where the calling thread is
	 * located. It's not retrieved from the VM given by the vmIdentifier.
	 * 
	 * @return a list of strings where each entry corresponds to one line in the hs_error output.
	 * @throws IOException in case the automatic dump cannot be written
	 */
	public List<String> getHsErrorInfo() throws IOException;
	
	/**
	 * DumpSymbolInfo writes the symbol table to an automatic filename in the VM hs_error dump directory. In case no valid hs_error directory can be found
	 * the temporary directory will be used. Note that the called thread needs the debug right since this operations is a potentially harmful operation.
	 *
	 * @throws IOException in case the automatic dump cannot be written
	 */
	public void dumpSymbolInfo() throws IOException;

	/**
	 * GetSymbolInfo returns the symbol table to an from an automatic filename in a string array list
	 * Note that the called thread needs debug rights since this operations is a potentially harmful operation.
	 * 
	 * @return a list of strings where each entry corresponds to one line in the symbol table.
	 * @throws IOException in case the automatic dump cannot be written
	 */
	public List<String> getSymbolInfo() throws IOException;

	/**
	 * GetSymbolInfo returns a table with maximum NumLines Symbols from the symbol table to an from an automatic filename in a string array list
     * Symbols from the Java part of the table have the attribute "JVM_"
	 * Note that the called thread needs debug rights since this operations is a potentially harmful operation.
	 * 
	 * @param NumLines is the required maximum size of the table
	 * @return a list of strings where each entry corresponds to one line in the symbol table.
	 * @throws IOException in case the automatic dump cannot be written
	 */
	public List<String> getSymbolInfo(int NumLines) throws IOException;
	
	/**
	 * DumpSafepointState writes information about the safepoint states of all threads to an automatic filename 
	 * in the VM hs_error dump directory. In case no valid hs_error directory can be found the temporary directory will be used. 
	 * Note that the called thread needs the debug right since this operations is a potentially harmful operation.
	 * 
	 * @throws InvalidVmException in case an unknown / invalid VM is addressed.
	 */
	public void dumpSafepointState() throws InvalidVmException;
	
	/**
	 * Returns a dump from the Flight Recorder with the maximum NumLines entries
	 * 
	 * @param NumLines is the required maximum size of the dump
	 * @return a list of strings where each entry corresponds to one line in the dump.
	 * @throws IOException in case the dump is not available
	 */
	public List<String> getFlightrecorder(int NumLines) throws IOException;

	/**
	 * Starts debugging this VM.
	 * 
	 * @param suspendPolicy kind of the suspension policy
	 * 
	 * @throws InvalidVmException Can be thrown if an invalid vm is passed.
	 */
	public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException;
	
	/**
	 * Starts debugging this VM using the local debugging interface of DI.
	 * {@link startDebug} is recommended, to get the debug methods from all
	 * VMs on the host, which supports debugging.
	 * 
	 * @param suspendPolicy kind of the suspension policy
	 * 
	 * @throws InvalidVmException Can be thrown if an invalid vm is passed.
	 */
	public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException;
	
	/** 
	 * Stops debugging for this VM. Just stops a VM which was started to debug, no
	 * error in other cases.
	 * 
	 * @exception InvalidVmException Occurs if this is an illegal VM.
	 */
	public void stopDebug() throws InvalidVmException;
	
	/**
	 * Starts profiling for this VM.
	 *
	 * @throws InvalidVmException Can be thrown if an invalid vm is passed.
	 */
	public void startProfiling() throws InvalidVmException;

	/**
	 * Stops profiling for this VM.
	 * 
	 * @exception InvalidVmException Occurs if this is an illegal VM.
	 */
	public void stopProfiling() throws InvalidVmException;
	
	/**
	 * Checks whether the given monitoring operation is supported by this VM.
	 */
	public boolean supportsOperation(MonitorOperation operation) throws InvalidVmException;
	
	/**
	 * Performs the given monitoring operation with the given arguments and returns its output lines.
	 */
	public List<String> performOperation(MonitorOperation operation, String... arguments) throws IOException;

	/**
	 * Determines, if the AttachServer is started on the passed VM.
	 * 
	 * @throws InvalidVmException Can be thrown if an invalid vm is passed.
	 * @return true, if the AttachServer is started on the VM.
	 */
	public boolean attachServerIsStarted() throws InvalidVmException;
	
	/**
	 * Starts the AttachServer on the passed VM. If it's already started,
	 * exits without performing any actions.
	 * 
	 * @throws InvalidVmException Can be thrown if an invalid vm is passed.
	 */
	public void startAttachServer() throws InvalidVmException;
}
