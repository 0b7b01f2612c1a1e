/*
 * Exposes one local Vm over RMI as a RemoteVm. The object is exported through UnicastRemoteObject
 * when it is constructed. Each remote method passes its arguments unchanged to the wrapped Vm and
 * returns its result, or lets its exception reach the remote caller. RemoteClusterImpl builds
 * these wrappers for the VMs it looks up and passes in its own socket factories. VmImpl wraps such
 * references on the client side to present them as a Vm again. Results such as string lists, info
 * objects and byte arrays reach the caller through RMI serialization.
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

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * Implementation of {@link RemoteVm}.
 */
public class RemoteVmImpl extends UnicastRemoteObject implements RemoteVm {

	/** The serial version id.*/
	private static final long serialVersionUID = -1945690024866413091L;

	/**
	 * The local VM that every call is forwarded to. It is assigned in a constructor and never
	 * replaced afterwards. No method checks it for null, so a null here would fail on the first
	 * forwarded call with a NullPointerException.
	 */
	private Vm vm;
	
	/**
	 * Constructor for remote VMs.
	 * @param vm the VM to be made remote
	 * @throws RemoteException
	 */
	protected RemoteVmImpl(Vm vm) throws RemoteException {
		// The implicit super() call exports this object on an anonymous port with the default RMI
		// socket factories, so it can take remote calls as soon as the constructor returns.
		this.vm = vm;
	}
	
	/**
	 * Port 0 lets RMI choose an anonymous port. The given factories decide how the client and
	 * server sockets for calls to this object are created. RemoteClusterImpl passes the same
	 * factories it was itself exported with, so the cluster and its VMs are reached the same way.
	 */
	protected RemoteVmImpl(Vm vm, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
		// Export object via JRMP
		super(0, csf, ssf);
		this.vm = vm;
	}
	
	
	@Override
	public void dumpHeap() throws IOException {
		vm.dumpHeap();
	}
	
	@Override
	public void dumpHeap(String fileName) throws IOException {
		vm.dumpHeap(fileName);
	}

	@Override
	public void exit(int exitCode) throws InvalidVmException {
		vm.exit(exitCode);
	}

	@Override
	public void forceGc() throws InvalidVmException {
		vm.forceGc();
	}

	@Override
	public void forceMaxGc() throws InvalidVmException {
		vm.forceMaxGc();
	}
	
	@Override
	public void dumpGcHistory() throws IOException {
		vm.dumpGcHistory();
	}
	
	@Override
	public void dumpClassStatistic() throws IOException {
		vm.dumpClassStatistic();
	}
	
	@Override
	public void dumpDetailedClassStatistic() throws IOException {
		vm.dumpDetailedClassStatistic();
	}
	
	@Override
	public List<String> getClassStatistic() throws IOException {
		return vm.getClassStatistic();
	}
	
	@Override
	public List<String> getDetailedClassStatistic() throws IOException {
		return vm.getDetailedClassStatistic();
	}
	
	@Override
	public void dumpCodeblobs(String filter, boolean dumpDetails) throws IOException, RemoteException {
		vm.dumpCodeblobs(filter, dumpDetails);
	}
	
	@Override
	public List<String> getCodeblobs(String filter, boolean dumpDetails) throws IOException, RemoteException {
		return vm.getCodeblobs(filter, dumpDetails);
	}
	
	@Override
	public void dumpHsErrorInfo() throws IOException, RemoteException {
		vm.dumpHsErrorInfo();
	}
	
	@Override
	public void dumpSymbolInfo() throws IOException, RemoteException {
		vm.dumpSymbolInfo();
	}
	
	@Override
	public void dumpSafepointState() throws InvalidVmException, RemoteException {
		vm.dumpSafepointState();
	}
	
	@Override
	public void dumpDllInformation() throws IOException {
		vm.dumpDllInformation();
	}
	
	@Override
	public List<String> getDllInformation() throws IOException {
		return vm.getDllInformation();
	}
	
	/**
	 * The info getters from here to getTraceFlags return the wrapped VM's objects as they are. An
	 * InvalidVmException from the wrapped Vm goes to the caller unchanged.
	 */
	@Override
	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		return vm.getDebugInfo();
	}

	@Override
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		return vm.getProfilingInfo();
	}
	
	@Override
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		return vm.getMemoryInfo();
	}

	@Override
	public VmStateInfo getStateInfo() throws InvalidVmException {
		return vm.getStateInfo();
	}

	@Override
	public VmStartInfo getStartInfo() throws InvalidVmException {
		return vm.getStartInfo();
	}

	@Override
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		return vm.getTimeInfo();
	}

	@Override
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		return vm.getTraceFlags();
	}
	
	@Override
	public int getVmIndex() {
		return vm.getVmIndex();
	}
	
	@Override
	public String encode() {
		return vm.encode();
	}
	
	@Override
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		return vm.getVmSnapshot();
	}
	
	@Override
	public boolean isValid() {
		return vm.isValid();
	}
	
	@Override
	public void printStackDump() throws IOException {
		vm.printStackDump();
	}
	
	@Override
	public void printStackDump(String fileName) throws IOException {
		vm.printStackDump(fileName);
	}
	
	@Override
	public List<String> getStackDump() throws IOException {
		return vm.getStackDump();
	}
	
	@Override
	public void setDefaultDebugPortRange(PortRange portRange) throws InvalidVmException {
		vm.setDefaultDebugPortRange(portRange);
	}

	@Override
	public void setDefaultProfilingPortRange(PortRange portRange) throws InvalidVmException {
		vm.setDefaultProfilingPortRange(portRange);
	}

	@Override
	public void setTraceFlags(VmTraceFlagsSet traceFlagsSet) throws InvalidVmException {
		vm.setTraceFlags(traceFlagsSet);
	}

	@Override
	public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
		vm.startDebug(suspendPolicy);
	}
	
	@Override
	public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
		vm.startLocalDebug(suspendPolicy);
	}
	
	@Override
	public void stopDebug() throws InvalidVmException {
		vm.stopDebug();
	}
	
	@Override
	public void startProfiling() throws InvalidVmException {
		vm.startProfiling();
	}
	
	@Override
	public void stopProfiling() throws InvalidVmException {
		vm.stopProfiling();
	}
	
	@Override
	public List<String> getHsErrorInfo() throws IOException, RemoteException {
		return vm.getHsErrorInfo();
	}
	
	@Override
	public List<String> getSymbolInfo() throws IOException, RemoteException {
		return vm.getSymbolInfo();
	}

	@Override
	public List<String> getSymbolInfo(int maxEntries) throws IOException, RemoteException {
		return vm.getSymbolInfo(maxEntries);
	}

	@Override
	public List<String> getGcHistory() throws IOException, RemoteException {
		return vm.getGcHistory();
	}

	@Override
	public List<String> getFlightrecorder(int numberOfEntries) throws IOException, RemoteException {
		return vm.getFlightrecorder(numberOfEntries);
	}
	
	@Override
	public boolean supportsOperation(MonitorOperation operation) throws InvalidVmException, RemoteException {
		return vm.supportsOperation(operation);
	}
	
	@Override
	public void startAttachServer() throws InvalidVmException, RemoteException {
		vm.startAttachServer();
	}
	
	@Override
	public boolean attachServerIsStarted() throws InvalidVmException, RemoteException {
		return vm.attachServerIsStarted();
	}
	
	/**
	 * Over RMI the varargs parameters arrive as a String array that was already built, and they
	 * are handed on as that array.
	 */
	@Override
	public List<String> performOperation(MonitorOperation operation, String... parameters) throws IOException, RemoteException {
		return vm.performOperation(operation, parameters);
	}

	@Override
	public String toString() {
		// Builds its text from two calls on the wrapped VM, getVmIndex and encode. For index 2 the
		// text is "[VM index=2, encoded=" followed by the encoding and "]". If either call throws,
		// toString throws too.
		return "[VM index=" + vm.getVmIndex() + ", encoded=" + vm.encode() + "]";
	}

	/**
	 * The whole GC history travels as one byte array, so it is serialized to the caller in a
	 * single reply.
	 */
	@Override
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException, RemoteException {
		return vm.retrieveCompleteGcHistory();
	}
	

}
