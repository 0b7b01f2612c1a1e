/*
 * Serves a single local Vm to RMI clients. Each interface method forwards to the wrapped Vm with
 * the same arguments and returns its result, so results and any InvalidVmException come from that
 * Vm. The class adds no checks, caching or state beyond the reference it holds. Most operations
 * come in pairs: a void dump or print call, and a get call that returns the output as an ArrayList
 * of strings.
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
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

/**
 * Implementation of the remote interface {@link RemoteVm}.
 */
public class RemoteVmImpl extends UnicastRemoteObject implements RemoteVm {
    private static final long serialVersionUID = -1945690024866413091L;
    
    /**
     * The Vm that every call is forwarded to; it is set once in a constructor and never reassigned
     * here.
     */
    private Vm vm;

    /**
     * Relies on the implicit no-argument UnicastRemoteObject constructor, which exports the object
     * on an anonymous port with the default socket factories.
     */
    protected RemoteVmImpl(Vm vm) throws RemoteException {
        this.vm = vm;
    }

    /**
     * Port 0 asks RMI for an anonymous port, and the given factories decide how sockets to and
     * from this object are made, so one set can be shared across objects.
     */
    protected RemoteVmImpl(Vm vm, RMIClientSocketFactory csf, 
        RMIServerSocketFactory ssf) throws RemoteException {
        super(0, csf, ssf);
        this.vm = vm;
    }

    @Override
    public void dumpHeap() throws InvalidVmException {
        vm.dumpHeap();
    }

    @Override
    public void dumpHeap(String info) throws InvalidVmException {
        // The info text is passed on to the Vm unchanged.
        vm.dumpHeap(info);
    }

    @Override
    public void exit(int exitCode) throws InvalidVmException {
        // The exit code goes to the wrapped Vm unchanged.
        vm.exit (exitCode);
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
    public void dumpGcHistory() throws InvalidVmException {
        vm.dumpGcHistory();
    }

    @Override
    public void dumpClassStatistic() throws InvalidVmException {
        vm.dumpClassStatistic();
    }

    @Override
    public void dumpDetailedClassStatistic() throws InvalidVmException {
        vm.dumpDetailedClassStatistic();
    }

    /**
     * Returned as the concrete ArrayList type, which is Serializable, so the list of strings
     * itself can travel back to the RMI caller.
     */
    @Override
    public ArrayList<String> getClassStatistic() throws InvalidVmException {
        return vm.getClassStatistic();
    }

    @Override
    public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException {
        return vm.getDetailedClassStatistic();
    }

    @Override
    public void dumpCodeblobs(String methodName, boolean showDetails) throws InvalidVmException, RemoteException {
        // The method name and the detail flag pass through unchanged; getCodeblobs below takes the
        // same two arguments and returns the lines instead.
        vm.dumpCodeblobs(methodName, showDetails);
    }

    @Override
    public ArrayList<String> getCodeblobs(String methodName, boolean showDetails) 
        throws InvalidVmException, RemoteException {
        return vm.getCodeblobs(methodName, showDetails);
    }

    @Override
    public void dumpHsErrorInfo() throws InvalidVmException, RemoteException {
        vm.dumpHsErrorInfo();
        
    }

    @Override
    public void dumpSymbolInfo() throws InvalidVmException, RemoteException {
        vm.dumpSymbolInfo();
        
    }

    @Override
    public void dumpSafepointState() throws InvalidVmException, RemoteException {
        vm.dumpSafepointState();        
    }

    @Override
    public void dumpDllInformation() throws InvalidVmException {
        vm.dumpDllInformation();
    }

    @Override
    public ArrayList<String> getDllInformation() throws InvalidVmException {
        return vm.getDllInformation();
    }

    @Override
    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        return vm.getDebugInfo();    
    }

    @Override
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        return  vm.getProfilingInfo();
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

    /**
     * Unlike most methods here, this one, encode and isValid declare no InvalidVmException.
     */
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
    public void printStackDump() throws InvalidVmException {
        vm.printStackDump();        
    }

    @Override
    public void printStackDump(String info) throws InvalidVmException {
        vm.printStackDump(info);
    }

    @Override
    public ArrayList<String> getStackDump() throws InvalidVmException {
        return vm.getStackDump();
    }

    /**
     * The range goes to the wrapped Vm as it is; no bounds are checked in this class.
     */
    @Override
    public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
        vm.setDefaultDebugPortRange(range);
    }

    @Override
    public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException {
        vm.setDefaultProfilingPortRange(range);
    }

    @Override
    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
        vm.setTraceFlags(traceFlags);
    }

    /**
     * The suspend policy is forwarded unchanged; startLocalDebug below takes the same argument.
     */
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
    public ArrayList<String> getHsErrorInfo() throws InvalidVmException, RemoteException {
        return vm.getHsErrorInfo();
    }

    @Override
    public ArrayList<String> getSymbolInfo() throws InvalidVmException, RemoteException {
        return vm.getSymbolInfo();
    }

    @Override
    public ArrayList<String> getSymbolInfo(int maxNumber) throws InvalidVmException, RemoteException {
        // maxNumber is passed through without a range check; the overload without arguments leaves
        // any limit to the Vm.
        return vm.getSymbolInfo(maxNumber);
    }

    @Override
    public ArrayList<String> getGcHistory() throws InvalidVmException, RemoteException {
        return vm.getGcHistory();
    }

    @Override
    public ArrayList<String> getFlightrecorder(int numLastEntries) throws InvalidVmException, RemoteException {
        // numLastEntries goes through unchanged, with no check here for zero or negative values.
        return vm.getFlightrecorder(numLastEntries);
    }

    @Override
    public boolean supportsOperation(MonitorOperation op) throws InvalidVmException, RemoteException {
        // Returns the wrapped Vm's answer for the given operation as it is.
        return vm.supportsOperation(op);
    }
    @Override
    public void startAttachServer() throws InvalidVmException, RemoteException {
        vm.startAttachServer();
    }
    @Override
    public boolean attachServerIsStarted() throws InvalidVmException, RemoteException {
        return vm.attachServerIsStarted();
    }
    @Override
    public ArrayList<String> performOperation(MonitorOperation op, String...args)
        throws InvalidVmException, RemoteException {
        // The varargs are handed over as one array, so a call with no extra arguments passes a
        // zero-length array rather than null.
        return vm.performOperation(op, args);
    }

    @Override
    public String toString() {
        // Reads both the index and the encoded form from the wrapped Vm on every call, giving for
        // example "[VM index=3, encoded=...]"; nothing is cached.
        return "[VM index=" + vm.getVmIndex() + ", encoded=" + vm.encode() + "]";
    }

    @Override
    public byte[] retrieveCompleteGcHistory() throws InvalidVmException, RemoteException {
        // Returns the Vm's byte array unchanged, whereas getGcHistory returns lines of text.
        return vm.retrieveCompleteGcHistory();
    }
}
