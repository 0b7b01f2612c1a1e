/*
 * Makes one local Vm callable over RMI by forwarding every RemoteVm method to the wrapped Vm, with
 * the same arguments and return values. No checks, caching or conversion happen here, so
 * exceptions such as InvalidVmException come straight from the Vm and reach the remote caller.
 * Each instance is exported when it is constructed, through the UnicastRemoteObject superclass.
 * Results such as lists and byte arrays are serialized by RMI, so a remote client gets copies
 * rather than live views.
 */
package com.sap.jvm.impl.monitor.remoteCluster;

import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

/**
 * This class implements the RemoteVm interface.
 */
public class RemoteVmImpl extends UnicastRemoteObject implements RemoteVm {

	private static final long serialVersionUID = 4699534291865629521L;

	/**
	 * Target of every call; set once in the constructor and never reassigned.
	 */
	private Vm vm;
	
	/**
	 * Protected, so only this package and subclasses create wrappers; RemoteClusterImpl makes one
	 * for each Vm it hands out.
	 */
	protected RemoteVmImpl(Vm vm) throws RemoteException {
		this.vm = vm;
	}

	public void dumpHeap() throws InvalidVmException {
		vm.dumpHeap();
	}

	/**
	 * Passes info unchanged to the matching Vm.dumpHeap overload.
	 */
	public void dumpHeap(String info) throws InvalidVmException {
		vm.dumpHeap(info);
	}

	public void exit(int exitCode) throws InvalidVmException {
		vm.exit(exitCode);
	}

	public void forceGc() throws InvalidVmException {
		vm.forceGc();
	}

	public void forceMaxGc() throws InvalidVmException {
		vm.forceMaxGc();
	}
	
	public void dumpGcHistory() throws InvalidVmException {
		vm.dumpGcHistory();
	}

	public void dumpClassStatistic() throws InvalidVmException {
		vm.dumpClassStatistic();
	}

	public void dumpDetailedClassStatistic() throws InvalidVmException {
		vm.dumpDetailedClassStatistic();
	}

	/**
	 * The list built by the Vm reaches a remote caller as a serialized copy, so changing it there
	 * does not affect the Vm.
	 */
	public ArrayList<String> getClassStatistic() throws InvalidVmException {
		return vm.getClassStatistic();
	}
	
	public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException {
		return vm.getDetailedClassStatistic();
	}
	
	/**
	 * Passes filter and showContent unchanged. getCodeblobs below takes the same pair and returns
	 * the lines, while this method returns nothing.
	 */
	public void dumpCodeblobs(String filter, boolean showContent) throws InvalidVmException, RemoteException {
		vm.dumpCodeblobs(filter, showContent);
	}
	
	public ArrayList<String> getCodeblobs(String filter, boolean showContent) throws InvalidVmException, RemoteException {
		return vm.getCodeblobs(filter, showContent);
	}

	public void dumpHsErrorInfo() throws InvalidVmException, RemoteException {
		vm.dumpHsErrorInfo();
	}

	public void dumpSymbolInfo() throws InvalidVmException, RemoteException {
		vm.dumpSymbolInfo();
	}
	
	public void dumpSafepointState() throws InvalidVmException, RemoteException {
		vm.dumpSafepointState();
	}

	public void dumpDllInformation() throws InvalidVmException {
		vm.dumpDllInformation();
	}

	public ArrayList<String> getDllInformation() throws InvalidVmException {
		return vm.getDllInformation();
	}

	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		return vm.getDebugInfo();
	}

	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		return vm.getProfilingInfo();
	}

	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		return vm.getMemoryInfo();
	}

	public VmStateInfo getStateInfo() throws InvalidVmException {
		return vm.getStateInfo();
	}

	public VmStartInfo getStartInfo() throws InvalidVmException {
		return vm.getStartInfo();
	}

	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		return vm.getTimeInfo();
	}

	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		return vm.getTraceFlags();
	}

	/**
	 * getVmIndex, encode and isValid declare no InvalidVmException, so a client can call them on a
	 * Vm that is no longer valid.
	 */
	public int getVmIndex() {
		return vm.getVmIndex();
	}

	public String encode() {
		return vm.encode();
	}

	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		return vm.getVmSnapshot();
	}

	/**
	 * Lets a remote client test validity before calling methods that may throw InvalidVmException.
	 */
	public boolean isValid() {
		return vm.isValid();
	}

	public void printStackDump() throws InvalidVmException {
		vm.printStackDump();
	}

	public void printStackDump(String requestor) throws InvalidVmException {
		vm.printStackDump(requestor);
	}
	
	public ArrayList<String> getStackDump() throws InvalidVmException {
		return vm.getStackDump();
	}

	/**
	 * Port ranges go to the Vm as given, with no validation in this class.
	 */
	public void setDefaultDebugPortRange(PortRange portRangeValue)
			throws InvalidVmException {
		vm.setDefaultDebugPortRange(portRangeValue);
	}
	
	public void setDefaultProfilingPortRange(PortRange portRangeValue)
			throws InvalidVmException {
		vm.setDefaultProfilingPortRange(portRangeValue);
	}

	public void setTraceFlags(VmTraceFlagsSet traceFlags)
			throws InvalidVmException {
		vm.setTraceFlags(traceFlags);
	}

	/**
	 * The suspend policy is forwarded unchanged; stopDebug below takes no arguments.
	 */
	public void startDebug(SuspendPolicy suspendPolicy)
			throws InvalidVmException {
		vm.startDebug(suspendPolicy);
	}

	public void stopDebug() throws InvalidVmException {
		vm.stopDebug();
	}
	
	public void startProfiling() throws InvalidVmException {
		vm.startProfiling();
	}
	
	public void stopProfiling() throws InvalidVmException {
		vm.stopProfiling();
	}

	public ArrayList<String> getHsErrorInfo() throws InvalidVmException,
			RemoteException {
		return vm.getHsErrorInfo();
	}

	public ArrayList<String> getSymbolInfo() throws InvalidVmException,
			RemoteException {
		return vm.getSymbolInfo();
	}
	
	/**
	 * maxNumber is forwarded without range checks.
	 */
	public ArrayList<String> getSymbolInfo(int maxNumber) throws InvalidVmException, RemoteException {
	    return vm.getSymbolInfo(maxNumber);
	}
	
	public ArrayList<String> getGcHistory() throws InvalidVmException,
			RemoteException {
		return vm.getGcHistory();
	}
	
	/**
	 * numLastEntries is forwarded unchanged; no limit is applied here.
	 */
	public ArrayList<String> getFlightrecorder(int numLastEntries) throws InvalidVmException, RemoteException {
	    return vm.getFlightrecorder(numLastEntries);
	}
	
	public boolean supportsOperation(MonitorOperation operation) throws InvalidVmException, RemoteException {
		return vm.supportsOperation(operation);
	}
	
	public void startAttachServer() throws InvalidVmException, RemoteException {
		vm.startAttachServer();
	}
	
	public boolean attachServerIsStarted() throws InvalidVmException, RemoteException {
		return vm.attachServerIsStarted();
	}
	
	/**
	 * The varargs arrive as one array, and that same array is passed to Vm.performOperation.
	 */
	public ArrayList<String> performOperation(MonitorOperation operation, String... arguments) throws InvalidVmException, RemoteException {
		return vm.performOperation(operation, arguments);
	}
	
	/**
	 * Built from the Vm's index and encoding, e.g. index 3 gives "[VM index=3, encoded=", then
	 * encode()'s result, then "]".
	 */
	public String toString() {
		return "[VM index=" + vm.getVmIndex() + ", encoded=" + vm.encode() + "]";
	}

	/**
	 * Returns the whole GC history as raw bytes from the Vm, whereas getGcHistory returns it as
	 * lines.
	 */
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException, RemoteException{
		return this.vm.retrieveCompleteGcHistory();
	}
}
