/*
 * Client-side Vm view of a remote virtual machine: each Vm method forwards to the held RemoteVm
 * and turns the RemoteException the remote call may throw into the checked exception the Vm
 * interface declares. Most dump and list-returning methods rethrow it as IOException, while
 * control, settings and info methods rethrow InvalidVmException naming this wrapper as the
 * affected vm. encode, getVmIndex and isValid instead log it through Trace and return a fallback
 * value, so callers of these three never see that failure. No state is kept beyond the remote
 * reference itself.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a remote vm
 *
 * @see com.sap.jvm.monitor.vm.Vm
 * @see java.rmi.Remote
 * @see java.io.Serializable
 */
public final class VmImpl implements Vm, Serializable {
	/**
	 * Declared explicitly so serialization does not depend on a computed class hash; the
	 * non-transient vm field is written with the object, so the RemoteVm it holds must itself be
	 * serializable for that to succeed.
	 */
	private static final long serialVersionUID = 1028496006167063720L;
	/**
	 * Target of every forwarded call; assigned only in the constructor, so it does not change
	 * after construction.
	 */
	private RemoteVm vm; // Remote object

	/**
	 * Constructor
	 * @param vm Remote vm
	 */
	public VmImpl(RemoteVm vm) {
		// Stored without a null check; with null, every method, toString included, fails with
		// NullPointerException on first use.
		this.vm = vm;
	}

	/**
	 * Returns only once the remote call does; a transport failure surfaces as IOException with the
	 * RemoteException kept as its cause.
	 */
	@Override
	public void dumpHeap() throws IOException {
		try {
			vm.dumpHeap();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpHeap(String outputFileName) throws IOException {
		try {
			vm.dumpHeap(outputFileName);
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * The only synchronized method here, so concurrent encode calls on one wrapper run one after
	 * another while other methods take no lock. On failure the warning is traced and the fixed
	 * text "RemoteException occurred" is returned in place of an encoding, so callers cannot tell
	 * it from a real result by type.
	 */
	@Override
	public synchronized String encode() {
		try {
			return vm.encode();
		}
		catch (RemoteException e) {
			Trace.get(this.getClass()).warn(e);
			return "RemoteException occurred";
		}
	}

	/**
	 * Failures are reported as InvalidVmException carrying this wrapper, so a handler can see
	 * which vm the failed call targeted.
	 */
	@Override
	public void exit(int exitCode) throws InvalidVmException {
		try {
			vm.exit(exitCode);
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void forceGc() throws InvalidVmException {
		try {
			vm.forceGc();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void forceMaxGc() throws InvalidVmException {
		try {
			vm.forceMaxGc();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void dumpGcHistory() throws IOException {
		try {
			vm.dumpGcHistory();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpClassStatistic() throws IOException {
		try {
			vm.dumpClassStatistic();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpDetailedClassStatistic() throws IOException {
		try {
			vm.dumpDetailedClassStatistic();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpCodeblobs(String nameFilter, boolean verbose) throws IOException {
		try {
			vm.dumpCodeblobs(nameFilter, verbose);
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpHsErrorInfo() throws IOException {
		try {
			vm.dumpHsErrorInfo();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void dumpSymbolInfo() throws IOException {
		try {
			vm.dumpSymbolInfo();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * Unlike the other dump methods, which throw IOException, this one reports a remote failure as
	 * InvalidVmException.
	 */
	@Override
	public void dumpSafepointState() throws InvalidVmException {
		try {
			vm.dumpSafepointState();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void dumpDllInformation() throws IOException {
		try {
			vm.dumpDllInformation();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * Nothing is cached: each call invokes the remote side again and returns whatever info object
	 * it yields.
	 */
	@Override
	public VmDebugInfo getDebugInfo() throws InvalidVmException {
		try {
			return vm.getDebugInfo();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
		try {
			return vm.getProfilingInfo();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
		try {
			return vm.getMemoryInfo();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmStateInfo getStateInfo() throws InvalidVmException {
		try {
			return vm.getStateInfo();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmStartInfo getStartInfo() throws InvalidVmException {
		try {
			return vm.getStartInfo();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmTimeInfo getTimeInfo() throws InvalidVmException {
		try {
			return vm.getTimeInfo();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
		try {
			return vm.getTraceFlags();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	/**
	 * Returns -1 when the remote call fails, after tracing a warning, so callers must treat -1 as
	 * unknown rather than as a real index.
	 */
	@Override
	public int getVmIndex() {
		try {
			return vm.getVmIndex();
		} catch (java.rmi.RemoteException e) {
			Trace.get(this.getClass()).warn(e);
			return -1;
		}
	}

	@Override
	public VmSnapshot getVmSnapshot() throws InvalidVmException {
		try {
			return vm.getVmSnapshot();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	/**
	 * A failed remote call counts as invalid: the exception is traced and false is returned, so
	 * this method never throws a RemoteException.
	 */
	@Override
	public boolean isValid() {
		try {
			boolean result = vm.isValid();
			return result;
		} catch (RemoteException e) {
			Trace.get(this.getClass()).warn(e);
			return false;
		}
	}

	@Override
	public void printStackDump() throws IOException {
		try {
			vm.printStackDump();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public void printStackDump(String separator) throws IOException {
		try {
			vm.printStackDump(separator);
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * portRange is forwarded as given; this wrapper does not validate it.
	 */
	@Override
	public void setDefaultDebugPortRange(PortRange portRange) throws InvalidVmException {
		try {
			vm.setDefaultDebugPortRange(portRange);
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void setDefaultProfilingPortRange(PortRange portRange) throws InvalidVmException {
		try {
			vm.setDefaultProfilingPortRange(portRange);
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
		try {
			vm.setTraceFlags(traceFlags);
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startDebug(SuspendPolicy suspend) throws InvalidVmException {
		try {
			vm.startDebug(suspend);
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startLocalDebug(SuspendPolicy suspend) throws InvalidVmException {
		try {
			vm.startLocalDebug(suspend);
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void stopDebug() throws InvalidVmException {
		try {
			vm.stopDebug();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startProfiling() throws InvalidVmException {
		try {
			vm.startProfiling();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void stopProfiling() throws InvalidVmException {
		try {
			vm.stopProfiling();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	@Override
	public void startAttachServer() throws InvalidVmException {
		try {
			vm.startAttachServer();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	/**
	 * Like supportsOperation, a failed call throws InvalidVmException instead of returning false.
	 */
	@Override
	public boolean attachServerIsStarted() throws InvalidVmException {
		try {
			return vm.attachServerIsStarted();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	/**
	 * Delegates straight to the held reference with no exception handling; only unchecked
	 * exceptions can escape from here.
	 */
	@Override
	public String toString() {
		return vm.toString();
	}

	/**
	 * The remote result is cast to ArrayList to match this method's return type; a List of another
	 * class from the remote side makes the cast throw ClassCastException.
	 */
	@Override
	public ArrayList<String> getStackDump() throws IOException {
		try {
			return (ArrayList<String>) vm.getStackDump();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * The returned list is passed through as the remote call yields it; unlike getStackDump, no
	 * cast is applied.
	 */
	@Override
	public List<String> getClassStatistic() throws IOException {
		try {
			return vm.getClassStatistic();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getDetailedClassStatistic() throws IOException {
		try {
			return vm.getDetailedClassStatistic();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getCodeblobs(String nameFilter, boolean verbose) throws IOException {
		try {
			return vm.getCodeblobs(nameFilter, verbose);
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getDllInformation() throws IOException {
		try {
			return vm.getDllInformation();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getHsErrorInfo() throws IOException {
		try {
			return vm.getHsErrorInfo();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getSymbolInfo() throws IOException {
		try {
			return vm.getSymbolInfo();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * Same as getSymbolInfo() but passes the entry limit through unchanged; this wrapper does not
	 * check its range.
	 */
	@Override
	public List<String> getSymbolInfo(int maxNumberOfEntries) throws IOException {
		try {
			return vm.getSymbolInfo(maxNumberOfEntries);
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	@Override
	public List<String> getGcHistory() throws IOException {
		try {
			return vm.getGcHistory();
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * numLastEntries is forwarded unchecked, so the remote side alone decides how many entries
	 * come back.
	 */
	@Override
	public List<String> getFlightrecorder(int numLastEntries) throws IOException {
		try {
			return vm.getFlightrecorder(numLastEntries);
		} catch (java.rmi.RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * A failed remote check throws rather than answering false, so callers can tell an unsupported
	 * operation from a failed call.
	 */
	@Override
	public boolean supportsOperation(MonitorOperation op) throws InvalidVmException {
		try {
			return vm.supportsOperation(op);
		} catch (RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

	/**
	 * The varargs array is passed on as one array argument, so a call with no arguments sends an
	 * empty array to the remote side.
	 */
	@Override
	public List<String> performOperation(MonitorOperation op, String... args) throws IOException {
		try {
			return vm.performOperation(op, args);
		} catch (RemoteException e) {
			throw new IOException("RemoteException occurred", e);
		}
	}

	/**
	 * Returns the bytes from the remote call unchanged; a failure becomes InvalidVmException here,
	 * not IOException as in getGcHistory.
	 */
	@Override
	public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
		try {
			return vm.retrieveCompleteGcHistory();
		} catch (java.rmi.RemoteException e) {
			throw new InvalidVmException(this, "RemoteException occurred", e);
		}
	}

}
