/*
 * Presents a RemoteVm reference as a plain Vm, so that code written against Vm can drive a VM in
 * another process through RMI. Each method forwards to the RemoteVm. A RemoteException is then
 * mapped to the checked exception the matching Vm method declares, either IOException or
 * InvalidVmException. Three methods declare no checked exception and so catch it differently, each
 * after logging a warning through Trace: getVmIndex returns -1, isValid returns false, and encode
 * throws an IllegalStateException. Because the class is Serializable, a VmImpl created inside a
 * remote call, as RemoteClusterImpl.getVm(RemoteVm) does, can be returned to the caller along with
 * its RemoteVm reference.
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
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Local {@link Vm} implementation delegating to a {@link RemoteVm}.
 */
public final class VmImpl implements Vm, Serializable {

	/** The serial version id.*/
	private static final long serialVersionUID = 1028496006167063720L;
	
	/**
	 * The target of every call. When this object is sent through RMI and the target is an exported
	 * remote object, the target is written as its stub, so the received copy still calls the same
	 * remote VM.
	 */
	private RemoteVm vm;
		
	/**
	 * Constructor for local VMs.
	 * @param vm the VM to be made local
	 */
	public VmImpl(RemoteVm vm) {
		this.vm = vm;
	}
	
	

	@Override
	public void dumpHeap() throws IOException {
		try {
			vm.dumpHeap();
		} catch (RemoteException e) {
			// RemoteException is itself a subclass of IOException, so this catch is not needed to
			// compile. It turns a transport failure into a plain IOException with the message
			// "RemoteException occurred" and keeps the original as its cause. Every IOException
			// method below does the same.
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public void dumpHeap(String fileName) throws IOException {
		try {
			vm.dumpHeap(fileName);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public synchronized String encode() {
		// Vm.encode declares no checked exception. A transport failure is therefore logged and
		// rethrown as an unchecked exception, so no text is returned in place of an encoding.
		// This is the only synchronized method here.
		try {
			return vm.encode();
		} catch (RemoteException e) {
			Trace.get(this.getClass()).warn(e);
			throw new IllegalStateException("RemoteException occurred", e);
		}
	}

	@Override
	public void exit(int exitCode) throws InvalidVmException {
		try {
			vm.exit(exitCode);
		} catch (RemoteException e) {
			// The exception is built with this wrapper, the Vm the caller invoked, as its first
			// argument, and keeps the RemoteException as its cause. Every method below that
			// declares InvalidVmException repeats this pattern.
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void forceGc() throws InvalidVmException {
		try {
			vm.forceGc();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void forceMaxGc() throws InvalidVmException {
		try {
			vm.forceMaxGc();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public void dumpGcHistory() throws IOException {
		try {
			vm.dumpGcHistory();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public void dumpClassStatistic() throws IOException {
		try {
			vm.dumpClassStatistic();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public void dumpDetailedClassStatistic() throws IOException {
		try {
			vm.dumpDetailedClassStatistic();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	/**
	 * Only IOException is declared here, while the RemoteVm method also lists RemoteException.
	 * Both are covered because RemoteException extends IOException.
	 */
	@Override
	public void dumpCodeblobs(String filter, boolean dumpDetails) throws IOException {
		try {
			vm.dumpCodeblobs(filter, dumpDetails);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpHsErrorInfo() throws IOException {
		try {
			vm.dumpHsErrorInfo();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public void dumpSymbolInfo() throws IOException {
		try {
			vm.dumpSymbolInfo();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	/**
	 * Unlike the other dump methods, this one maps a transport failure to InvalidVmException,
	 * because that is the exception it declares.
	 */
	@Override
	public void dumpSafepointState() throws InvalidVmException {
		try {
			vm.dumpSafepointState();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public void dumpDllInformation() throws IOException {
		try {
			vm.dumpDllInformation();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * From here through getTraceFlags, each getter returns the object the remote call delivered.
	 * Unless that object is itself a remote object, RMI has deserialized it into a new local copy,
	 * so changing it does not affect the remote VM.
	 */
	@Override
	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		try {
			return vm.getDebugInfo();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		try {
			return vm.getProfilingInfo();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	
	@Override
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		try {
			return vm.getMemoryInfo();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmStateInfo getStateInfo() throws InvalidVmException {
		try {
			return vm.getStateInfo();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmStartInfo getStartInfo() throws InvalidVmException {
		try {
			return vm.getStartInfo();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		try {
			return vm.getTimeInfo();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		try {
			return vm.getTraceFlags();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public int getVmIndex() {
		try {
			return vm.getVmIndex();
		} catch (RemoteException e) {
			Trace.get(this.getClass()).warn(e);
			// Vm.getVmIndex declares no checked exception. On a transport failure the exception is
			// therefore logged and -1 is returned instead of an index.
			return -1;
		}
	}

	@Override
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		try {
			return vm.getVmSnapshot();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public boolean isValid() {
		try {
			return vm.isValid();
		} catch (RemoteException e) {
			Trace.get(this.getClass()).warn(e);
			// A transport failure makes the VM count as invalid. Callers that poll isValid get
			// false instead of an exception, and a warning is logged.
			return false;
		}
	}
	
	@Override
	public void printStackDump() throws IOException {
		try {
			vm.printStackDump();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void printStackDump(String fileName) throws IOException {
		try {
			vm.printStackDump(fileName);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}	
	
	@Override
	public void setDefaultDebugPortRange(PortRange portRange) throws InvalidVmException {
		try {
			vm.setDefaultDebugPortRange(portRange);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void setDefaultProfilingPortRange(PortRange portRange) throws InvalidVmException {
		try {
			vm.setDefaultProfilingPortRange(portRange);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void setTraceFlags(VmTraceFlagsSet traceFlagsSet) throws InvalidVmException {
		try {
			vm.setTraceFlags(traceFlagsSet);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
		try {
			vm.startDebug(suspendPolicy);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
		try {
			vm.startLocalDebug(suspendPolicy);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void stopDebug() throws InvalidVmException {
		try {
			vm.stopDebug();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startProfiling() throws InvalidVmException {
		try {
			vm.startProfiling();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void stopProfiling() throws InvalidVmException {
		try {
			vm.stopProfiling();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public void startAttachServer() throws InvalidVmException {
		try {
			vm.startAttachServer();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public boolean attachServerIsStarted() throws InvalidVmException {
		try {
			return vm.attachServerIsStarted();
		} catch (RemoteException e) {
			// A failed call throws instead of answering false. A false result therefore always
			// comes from the remote side reporting that the attach server is not started.
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public String toString() {
		return vm.toString();
	}
	
	@Override
	public List<String> getStackDump() throws IOException {
		try {
			return vm.getStackDump();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public List<String> getClassStatistic() throws IOException {
		try {
			return vm.getClassStatistic();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public List<String> getDetailedClassStatistic() throws IOException {
		try {
			return vm.getDetailedClassStatistic();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public List<String> getCodeblobs(String filter, boolean dumpDetails) throws IOException {
		try {
			// filter and dumpDetails are passed through unchanged. Which code blobs are listed,
			// and in how much detail, is decided on the remote side.
			return vm.getCodeblobs(filter, dumpDetails);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getDllInformation() throws IOException {
		try {
			return vm.getDllInformation();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getHsErrorInfo() throws IOException {
		try {
			return vm.getHsErrorInfo();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
	
	@Override
	public List<String> getSymbolInfo() throws IOException {
		try {
			return vm.getSymbolInfo();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getSymbolInfo(int maxEntries) throws IOException {
		try {
			return vm.getSymbolInfo(maxEntries);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getGcHistory() throws IOException {
		try {
			return vm.getGcHistory();
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getFlightrecorder(int numberOfEntries) throws IOException {
		try {
			// numberOfEntries is forwarded as given. The list that comes back is whatever the
			// remote side returns for that count.
			return vm.getFlightrecorder(numberOfEntries);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}
		

	/**
	 * A transport failure surfaces as InvalidVmException, not as a false result. A caller that
	 * gets false therefore knows the remote VM itself reported the operation as unsupported.
	 */
	@Override
	public boolean supportsOperation(MonitorOperation operation) throws InvalidVmException {
		try {
			return vm.supportsOperation(operation);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}
	
	@Override
	public List<String> performOperation(MonitorOperation operation, String... parameters) throws IOException {
		try {
			// The varargs array is passed on as it is. A call with no parameters therefore sends
			// an empty array rather than null.
			return vm.performOperation(operation, parameters);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
		try {
			// Like supportsOperation, this maps a transport failure to InvalidVmException rather
			// than IOException, because that is the exception it declares. The byte array is
			// returned exactly as received.
			return vm.retrieveCompleteGcHistory();
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

}
