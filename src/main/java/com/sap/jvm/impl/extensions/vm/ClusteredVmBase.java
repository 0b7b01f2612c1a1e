package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmProfilingInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmSnapshotImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tracing.Trace;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base class for implementations of ClusteredVm that need to access native code of the 
 * JVM in order to either retrieve or modify information.
 *
 */
public abstract class ClusteredVmBase extends WithExtensionsNativeLib implements ClusteredVm {

	/**
	 * Passed as the trailing argument by the dump methods, which discard the result. The matching
	 * get methods omit it and read the output lines back instead.
	 */
	protected static final String DUMP = "dump";
	private static final String DUMP_CLUSTER_ERR = "Target VM does not support dump operation and cluster fallback failed";

	/** the cluster type of the cluster */
	protected final ClusterType     clusterType;
	/** the id of the cluster or process the VM is part of */
	protected final int             clusterOrProcessId;
	/** the cluster index of the VM */
	protected final int             vmIndex;
	/** a cluster-independent unique index of the VM */
	protected final int             vmUniqueId;
	/** the platform specific pid of the VM */
	protected final long			pid;
	/** the encoded string representing the VM */
	protected final String          encodedVm;
	
	protected ClusteredVmBase(ClusterType clusterType, int clusterId, int vmIndex, int vmUniqueId, long pid) {
		this.clusterType       = clusterType;
		this.clusterOrProcessId    = clusterId;
		this.vmIndex           = vmIndex;
		this.vmUniqueId		   = vmUniqueId;
		// The encoded form is computed once here, since both inputs are final.
		this.encodedVm         = encodeVm(vmIndex, vmUniqueId);
		this.pid			   = pid;
	}
	

	@Override
	public ClusterType getClusterType() { 
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return clusterType; 
	}
	
	@Override
	public int getClusterTypeId() {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		// Returns the configuration index of the cluster type, not an ordinal of the enum.
		return ClusterType.getConfigurationIndex(clusterType);
	}

	@Override
	public int getClusterOrProcessId() { 
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return clusterOrProcessId; 
	}


	@Override
	public long getPid() {
		return pid;
	}

	
	@Override
	public int getVmIndex() { 
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return vmIndex; 
	}
	
	@Override
	public int getVmUniqueId() {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return vmUniqueId;
	}


	@Override
	public String encode() { 
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return encodedVm; 
	}
	
	@Override
	public String toString() { 
		return "[VM index="+vmIndex+", encoded="+encodedVm+"]"; 
	}

	
	@Override
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		// Raw native bytes are parsed through VmSnapshotImpl. A parse IOException is logged and
		// yields null rather than an exception, so callers must check for null. The same pattern
		// holds for the other info getters below.
		try {
			return new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(getVmSnapshotRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected error reading the VM snapshot information.");
			return null;
		}
	}


	@Override
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		try {
			return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(getMemoryInfoRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected exception during reading memory information.");
			return null;
		}
	}

	
	@Override
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		try {
			return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(getTimeInfoRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected exception during reading time information.");
			return null;
		}
	}


	@Override
	public VmStateInfo getStateInfo() throws InvalidVmException {
		try {
			return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(getStateInfoRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected exception during reading state information.");
			return null;
		}
	}


	@Override
	public VmStartInfo getStartInfo() throws InvalidVmException {
		try {
			return new VmStartInfoImpl(new DataInputStream(new ByteArrayInputStream(getStartInfoRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected exception during reading start information.");
			return null;
		}
	}


	@Override
	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		try {
			return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(getDebugInfoRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected exception during reading debug information.");
			return null;
		}
	}


	@Override
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		try {
			return new VmProfilingInfoImpl(new DataInputStream(new ByteArrayInputStream(getProfilingInfoRaw())));
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected exception during reading profiling information.");
			return null;
		}
	}


	@Override
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		int[] flags = getTraceFlagsRaw();
		// A null raw result is treated as a VM that can no longer be queried, rather than as an
		// empty flag set.
		if (flags == null) throw new InvalidVmException(this);
		return convertIndexArrayToTraceFlagsSet(flags);
	}

	@Override
	public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
		int[] flagsIndices = convertTraceFlagsSetToIndexArray(traceFlags); 
		// The native call receives the length separately; it is always the exact array length.
		setTraceFlagsRaw(flagsIndices, flagsIndices.length);
	}
	
	
	/**
	 * Deliberately a no-op in this base class; subclasses that support profiling ports override
	 * it.
	 */
	@Override
	public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException { 
		// intentionally left empty
	}

	
	/**
	 * Profiling start and stop do nothing here unless a subclass overrides them.
	 */
	@Override
	public void startProfiling() throws InvalidVmException { /* empty */ }
	@Override
	public void stopProfiling() throws InvalidVmException { /* empty */ }

	@Override
	public void printStackDump() throws IOException { printStackDump(null); }
	@Override
	public void printStackDump(String customText) throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		// When dump operations are unsupported, the attach call is never tried and error stays
		// null. A failing fallback then throws DUMP_CLUSTER_ERR.
		if(supportsDump)
		{
			try
			{
				performOperationVoid(MonitorOperation.GET_STACK_TRACE, "-l", customText, DUMP);
			}
			catch(IOException ex)
			{
				//stack dump via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || printStackDumpFallback(customText))
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public ArrayList<String> getStackDump() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);		
		// performOperation as defined here always builds an ArrayList, so the cast holds unless an
		// override returns another List type.
		@SuppressWarnings("unchecked")
		ArrayList<String> result = (ArrayList<String>)performOperation(MonitorOperation.GET_STACK_TRACE, "-l");
		return result;
	}
	
	@Override
	public void dumpHeap() throws IOException { dumpHeap(null); }

	@Override
	public void dumpHeap(String customPath) throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				// The first argument is null and "-live" comes second; customPath may itself be
				// null when called from dumpHeap().
				performOperationVoid(MonitorOperation.DUMP_HEAP, null, "-live", customPath); 	
			}
			catch(IOException ex)
			{
				//heapdump via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpHeapFallback(customPath))
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}	
	
	@Override
	public void dumpGcHistory() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				performOperationVoid(MonitorOperation.GET_GC_HISTORY, DUMP); 	
			}
			catch(IOException ex)
			{
				//dump gc history via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpGcHistoryFallback())
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public List<String> getGcHistory() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);	
		return performOperation(MonitorOperation.GET_GC_HISTORY);
	}

	@Override
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);	
		try {
			// Any attach or I/O failure is logged and returns null instead of propagating.
			return executeAttachOperationReturnArray(MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY);
		} catch (AttachNotSupportedException | IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected error while performing operation.");
			return null;
		}		
	}	
	
	@Override
	public void dumpClassStatistic() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				performOperationVoid(MonitorOperation.GET_CLASS_STATISTIC, "false", DUMP); 	
			}
			catch(IOException ex)
			{
				//dump class statistic via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpClassStatisticFallback(false))
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}
	
	@Override
	public void dumpDetailedClassStatistic() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				// "true" selects the detailed statistic and "false" the normal one, mirroring
				// getDetailedClassStatistic and getClassStatistic.
				performOperationVoid(MonitorOperation.GET_CLASS_STATISTIC, "true", DUMP); 	
			}
			catch(IOException ex)
			{
				//dump class statistic via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpClassStatisticFallback(true))
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public List<String> getClassStatistic() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);	
		return performOperation(MonitorOperation.GET_CLASS_STATISTIC, "false");
	}

	@Override
	public List<String> getDetailedClassStatistic() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);	
		return performOperation(MonitorOperation.GET_CLASS_STATISTIC, "true");
	}

	@Override
	public void dumpDllInformation() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				performOperationVoid(MonitorOperation.GET_DLL_INFO, DUMP); 	
			}
			catch(IOException ex)
			{
				//dump dll information via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpDllInformationFallback())
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public List<String> getDllInformation() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return performOperation(MonitorOperation.GET_DLL_INFO);
	}

	@Override
	public void dumpCodeblobs(String type, boolean idlePrint) throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				// idlePrint travels as the literal strings "true" or "false", the same encoding
				// getCodeblobs uses.
				performOperationVoid(MonitorOperation.GET_CODE_BLOBS, type, idlePrint ? "true" : "false", DUMP);
			}
			catch(IOException ex)
			{
				//dump code blobs via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpCodeblobsFallback(type, idlePrint))
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public List<String> getCodeblobs(String type, boolean idlePrint) throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return performOperation(MonitorOperation.GET_CODE_BLOBS, type, idlePrint ? "true" : "false");
	}

	@Override
	public void dumpHsErrorInfo() throws IOException  {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				performOperationVoid(MonitorOperation.GET_HS_ERROR_INFO, DUMP);
			}
			catch(IOException ex)
			{
				//dump hs_err_xxx via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpHsErrorInfoFallback())
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public List<String> getHsErrorInfo() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return performOperation(MonitorOperation.GET_HS_ERROR_INFO);
	}

	@Override
	public void dumpSymbolInfo() throws IOException {
		MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);	
		IOException error = null;
		boolean supportsDump = supportsDumpOperations();
		if(supportsDump)
		{
			try
			{
				// The null limit matches getSymbolInfo with no maximum; DUMP follows it in the
				// second position.
				performOperationVoid(MonitorOperation.GET_SYMBOL_INFO, null, DUMP);
			}
			catch(IOException ex)
			{
				//dump symbol information via jvm attach failed, fall through to fallback mechanism
				error = ex;
			}
		}
		
		//if fallback is not implemented rethrow error captured from vm or throw a dedicated <code>IOException</code>
		if((supportsDump && error == null) || dumpSymbolInfoFallback())
			return;
		
		//too bad, nothing worked, throw exception
		throw (error == null) ? new IOException(DUMP_CLUSTER_ERR) : error;
	}

	@Override
	public List<String> getSymbolInfo() throws IOException { return getSymbolInfo(-1); }
	
	@Override
	public List<String> getSymbolInfo(int maxNumber) throws IOException  {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		// A maxNumber of zero or less sends null as the limit argument, which is also what
		// getSymbolInfo() sends through -1. For example, getSymbolInfo(50) sends "50".
		List<String> result = performOperation(MonitorOperation.GET_SYMBOL_INFO, (maxNumber <= 0) ? null : String.valueOf(maxNumber));
		return result;
	}	

	@Override
	public List<String> getFlightrecorder(int numLastEntries) throws IOException  {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		// As with getSymbolInfo, numLastEntries of zero or less sends null instead of a count.
		List<String> result = performOperation(MonitorOperation.GET_FLIGHT_RECORDER, (numLastEntries <= 0) ? null : String.valueOf(numLastEntries));
		return result;
	}	
	
	
	@Override
	public boolean supportsOperation(MonitorOperation op) {
		try {
			List<String> asw = performOperation(MonitorOperation.HAS_OPERATION, op.getOperationID());
			// An empty reply counts as unsupported, and only a first line beginning with "true"
			// counts as supported. An IOException is logged and also reported as false, so callers
			// cannot tell a failure from a plain no.
			return asw.size() > 0 && asw.get(0).startsWith("true");
		} catch (IOException e) {
			Trace.get(ClusteredVmBase.class).error(e, "Unexpected error when checking if Vm supports operation.");
			return false;
		}
	}

	@Override
	public List<String> performOperation(MonitorOperation operation, String ... args) throws IOException {
		// The whole reply is decoded as UTF-8 and split into lines. The try-with-resources closes
		// the stream returned by the subclass, even when reading fails.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(executeAttachOperationReturnStream(operation, args)), "UTF-8")))
		{
			List<String> result = new ArrayList<>();
			String thisLine = null;
			while ((thisLine = br.readLine()) != null) {
				result.add(thisLine);
			}
			return result;
		} catch (AttachNotSupportedException e) {
			// AttachNotSupportedException is wrapped so callers only have to handle IOException.
			throw new IOException("AttachNotSupportedException when trying to perform operation " + operation.getOperationID() + ".", e);
		}
	}
	
	public void performOperationVoid(MonitorOperation operation, String ... args) throws IOException {
		try
		{
			executeAttachOperationVoid(operation, args);
		}
		catch(AttachNotSupportedException e)
		{
			// The wrapped exception keeps the original message and cause, so the dump methods
			// treat it like any other attach failure and go on to the fallback.
			throw new IOException(e.getMessage(), e);
		}
	}

	protected abstract InputStream executeAttachOperationReturnStream(MonitorOperation operation, String ... args) throws AttachNotSupportedException, IOException;
	protected abstract byte[] executeAttachOperationReturnArray(MonitorOperation operation, String ... args) throws AttachNotSupportedException, IOException;
	protected abstract void executeAttachOperationVoid(MonitorOperation operation, String ... args) throws AttachNotSupportedException, IOException;
	

	/**
	 * Indicates if the underlying cluster definition supports dump operations. If not, all the dump methods
	 * such as {@code printStackDump()} and {@code dumpHeap()} go directly to the fallback
	 * mechanism.
	 * @return	true if dump operations via the VM connection are supported, false if all dump methods
	 * 			are forced back to the fallback implementation
	 */
	protected boolean supportsDumpOperations()
	{
		// The default routes every dump method through the VM connection first. Returning false
		// sends them straight to the fallbacks.
		return true;
	}
	
	/**
	 * Fallback for the {@code printStackDump()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code printStackDump()} when
	 * the normal implementation is not possible.
	 * @see 	#supportsDumpOperations()
	 * @see		#printStackDump()  
	 * @see		#printStackDump(String)
	 * @param   customText  the custom text to use
	 * @return  true, if the dump was written successfully, false otherwise
	 */
	protected boolean printStackDumpFallback(String customText)
	{
		// The default reports failure, so without an override printStackDump throws whenever the
		// attach path is unavailable or fails. The other fallbacks below share this default.
		return false;
	}
	
	/**
	 * Fallback for the {@code dumpHeap()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpHeap()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpHeap()  
	 * @see		#dumpHeap(String)
	 * @param	customText the custom text passed to {@code dumpHeap(String)}
	 * @return  true, if the dump was written successfully, false otherwise
	 */	
	protected boolean dumpHeapFallback(String customText)
	{
		return false;
	}
	
	/**
	 * Fallback for the {@code dumpGcHistory()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpGcHistory()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpGcHistory()  
	 * @return  true, if the dump was written successfully, false otherwise
	 */	
	protected boolean dumpGcHistoryFallback()
	{
		return false;
	}
	
	/**
	 * Fallback for the {@code dumpClassStatistic()} and {@code dumpDetailedClassStatistic()} methods,
	 * used when dump operations are not supported or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpClassStatistic()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpClassStatistic()  
	 * @see 	#dumpDetailedClassStatistic()  
	 * @param 	detailed indicates if a detailed or normal dump shall be performed
	 * @return  true, if the dump was written successfully, false otherwise
	 */		
	protected boolean dumpClassStatisticFallback(boolean detailed)
	{
		return false;
	}
	
	/**
	 * Fallback for the {@code dumpDllInformation()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpDllInformation()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpDllInformation()  
	 * @return  true, if the dump was written successfully, false otherwise
	 */		
	protected boolean dumpDllInformationFallback()
	{
		return false;
	}	
	
	/**
	 * Fallback for the {@code dumpCodeblobs()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpCodeblobs()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpCodeblobs(String, boolean)  
	 * @param	type	the type info
	 * @param	idlePrint	indicates the idle print mode
	 * @return  true, if the dump was written successfully, false otherwise
	 */	
	protected boolean dumpCodeblobsFallback(String type, boolean idlePrint)
	{
		return false;
	}
	
	/**
	 * Fallback for the {@code dumpHsErrorInfo()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpHsErrorInfo()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpHsErrorInfo()  
	 * @return  true, if the dump was written successfully, false otherwise
	 */		
	protected boolean dumpHsErrorInfoFallback()
	{
		return false;
	}
	
	/**
	 * Fallback for the {@code dumpSymbolInfo()} method, used when dump operations are not supported
	 * or the dump via the VM connection failed.
	 * <p>
	 * Failure to do so will lead to an IOException being thrown in {@code dumpSymbolInfo()} when
	 * the normal implementation is not possible.
	 * @see		#supportsDumpOperations()
	 * @see 	#dumpSymbolInfo()  
	 * @return  true, if the dump was written successfully, false otherwise
	 */		
	protected boolean dumpSymbolInfoFallback()
	{
		return false;
	}

	// static helpers
	private static int[] convertTraceFlagsSetToIndexArray(VmTraceFlagsSet flags) {
		int[] flagsIndices = new int[flags.getNrOfFlagsSet()];
		int i = 0;
		for (VmTraceFlag flag : VmTraceFlag.values())
			if (flags.isSet(flag))
				flagsIndices[i++] = flag.getNumber();
		return flagsIndices;
	}

	/**
	 * A null array yields an empty set, and each number is mapped back through
	 * VmTraceFlag.getFlagByNumber.
	 */
	private static VmTraceFlagsSet convertIndexArrayToTraceFlagsSet(int[] flags) {
		VmTraceFlagsSet traceSet = new VmTraceFlagsSet();
		if (flags != null)
			for (int i = 0; i < flags.length; ++i)
				traceSet.setFlag(VmTraceFlag.getFlagByNumber(flags[i]));
		return traceSet;
	}

	/**
	 * Renders value in the given radix, upper-cased and left-padded with '0' to width; a result
	 * already width characters or longer is returned as is. For example, itoa(26, 16, 8) gives
	 * "0000001A".
	 */
	private static String itoa(int value, int radix, int width) {
		String result = Integer.toString(value,radix).toUpperCase();
		if (result.length() >= width) return result;
		char[] padded = new char[width];
		char[] source = result.toCharArray();
		Arrays.fill(padded, '0');
		int offset = width - source.length;
		for (int i=0;i<source.length;++i)
				padded[offset++] = source[i];
		return new String(padded);
	}

	/**
	 * Builds the encoded VM string from two 8-digit upper-case hex fields joined by '-'. For
	 * example, vmIndex 3 and vmUniqueId 255 give "00000003-000000FF".
	 */
	private static String encodeVm(int vmIndex, int vmUniqueId) {
		String vmIndexPart = itoa(vmIndex, 16, 8);
		String uuidPart    = itoa(vmUniqueId, 16, 8);
		return vmIndexPart+"-"+uuidPart;
	}
	
}
