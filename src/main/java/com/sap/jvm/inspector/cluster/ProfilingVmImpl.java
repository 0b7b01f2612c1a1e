package com.sap.jvm.inspector.cluster;

import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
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

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

/**
 * VirtualMachine object for accessing a certain VM instance.
 *
 */
public final class ProfilingVmImpl implements Vm {
  
  /**
   * The cluster type ID.
   */
  private final int clusterTypeId;
  
  /**
   * The cluster ID (host or process id).
   */
  private final int clusterId;
  
  /**
   * The VM index.
   */
  private final int vmIndex;
  
  /**
   * Creates a VirtualMachine object for the given cluster and VM index.
   * 
   * When the VM terminates, all VirtualMachine objects referring 
   * to it become invalid but may still be referenced in code that 
   * uses them. Once the Vm becomes invalid, methods throw 
   * the InvalidVmException.
   * 
   *
   * @param clusterTypeId the cluster type ID which the VM is served with
   * @param clusterId  the cluster ID which the VM is served with, e.g. process id
   * @param vmIndex  the index of the VM within the cluster
   */
  protected ProfilingVmImpl(int clusterTypeId, int clusterId, int vmIndex) {
    // Only the three ids are stored and nothing is cached, so every getter asks the native layer
    // again and two calls may see different data. Whether the VM exists is not checked here.
    this.clusterTypeId = clusterTypeId;
    this.clusterId = clusterId;
    this.vmIndex = vmIndex;
  }
  
  /**
   * Checks whether the VM is still valid or not.
   * @return <code>true</code> if the VM is valid, <code>false</code> otherwise
   */
  @Override
  public boolean isValid() {
    // Makes a native call on every use; the answer can be outdated as soon as it returns.
    return ProfilingCluster.isValidVm(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the VM index.
   * @return The VM index
   */
  @Override
  public int getVmIndex() {
    // Returns the stored index without a native call, so it works even after the VM has
    // terminated.
    return vmIndex;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public VmStateInfo getStateInfo() throws InvalidVmException {
    try {
      // retrieve data
      byte[] rawData = ProfilingCluster.getVmStateInfo(clusterTypeId, clusterId, vmIndex);
      if (rawData == null) {
        // not valid any more
        throw new InvalidVmException(this);
      }
      // convert data
      return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
    } catch (IOException e) {
      // A decoding failure is traced and turned into a null return, so callers get null rather
      // than an exception and must check before use.
      Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading state information.");
      return null;
    }
    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public VmStartInfo getStartInfo() throws InvalidVmException {
    try {
      // retrieve data
      byte[] rawData = ProfilingCluster.getVmStartInfo(clusterTypeId, clusterId, vmIndex);
      if (rawData == null) {
        // not valid any more
        throw new InvalidVmException(this);
      }
      // convert data
      return new VmStartInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
    } catch (IOException e) {
      Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading state information.");
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public VmDebugInfo getDebugInfo() throws InvalidVmException {
    try {
      // retrieve data
      byte[] rawData = ProfilingCluster.getVmDebugInfo(clusterTypeId, clusterId, vmIndex);
      if (rawData == null) {
        // not valid any more
        throw new InvalidVmException(this);
      }
      // convert data
      return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
    } catch (IOException e) {
      Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading debug information.");
      return null;
    }
  }

  /**
   * Not supported for cluster implementation.
   */
  public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
    // Unsupported methods throw the unchecked UnsupportedOperationException, which catch blocks
    // for the declared InvalidVmException or IOException do not catch.
    throw new UnsupportedOperationException();
  }

  /**
   * Forces an exit with a certain exit code.
   * @param exitCode The desired exit code
   * @throws InvalidVmException if the VM has been shut down beforehand
   */
  @Override
  public void exit(int exitCode) throws InvalidVmException {
    // False is the only failure signal from the native layer, and it is always reported as
    // InvalidVmException, whatever the cause.
    if (!ProfilingCluster.exit(clusterTypeId, clusterId, vmIndex, exitCode)) {
      // VM has already been shut down --> throw exception
      throw new InvalidVmException(this);
    }
  }

  /**
   * Initiates a remote debug server in the JVM.
   * @param suspendPolicy The desired suspend policy
   * @throws InvalidVmException if the operation failed
   */
  @Override
  public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
    // A null suspendPolicy throws NullPointerException before the native call is made; the policy
    // reaches the native side only as its index.
    if (!ProfilingCluster.startDebug(clusterTypeId, clusterId, vmIndex, suspendPolicy.getIndex())) {
      // VM has already been shut down --> throw exception
      throw new InvalidVmException(this);
    }
  }
  
  
  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
    // Only remote debugging, through the native cluster calls, is offered here.
    throw new UnsupportedOperationException();
  }

  /**
   * Stops the remote debugger.
   * @throws InvalidVmException if the operation failed
   */
  @Override
  public void stopDebug() throws InvalidVmException {
    // As in exit and startDebug, a false native result becomes InvalidVmException.
    if (!ProfilingCluster.stopDebug(clusterTypeId, clusterId, vmIndex)) {
      // VM has already been shut down --> throw exception
      throw new InvalidVmException(this);
    }
  }

  /**
   * Not supported for cluster implementation.
   */
  public void dumpHeap() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpHeap(String info) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public synchronized String encode() {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void forceGc() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void forceMaxGc() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpGcHistory() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpDllInformation() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpClassStatistic() throws IOException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpDetailedClassStatistic() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpCodeblobs(String methodName, boolean showDetails) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpHsErrorInfo() throws IOException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void dumpSymbolInfo() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void dumpSafepointState() throws InvalidVmException {
    // Throws for every cluster VM, like the other unsupported operations.
    throw new UnsupportedOperationException();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
    try {
      // retrieve data
      byte[] rawData = ProfilingCluster.getVmMemoryInfo(clusterTypeId, clusterId, vmIndex);
      if (rawData == null) {
        // not valid any more
        throw new InvalidVmException(this);
      }
      // convert data
      return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
    } catch (IOException e) {
      Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading memory information.");
      return null;
    }
    
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public VmTimeInfo getTimeInfo() throws InvalidVmException {
    try {
      // retrieve data
      byte[] rawData = ProfilingCluster.getVmTimeInfo(clusterTypeId, clusterId, vmIndex);
      if (rawData == null) {
        // not valid any more
        throw new InvalidVmException(this);
      }
      // convert data
      return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
    } catch (IOException e) {
      Trace.get(ProfilingVmImpl.class).error(e, "Unexpected exception during reading time information.");
      return null;
    }
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public VmSnapshot getVmSnapshot() throws InvalidVmException {
    // Throws rather than returning null, so callers cannot test for support with a null check.
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public void printStackDump() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void printStackDump(String info) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void setDefaultDebugPortRange(PortRange pr) throws InvalidVmException {
    // Port ranges cannot be set here; startDebug passes only the suspend policy to the native
    // side.
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public void setDefaultProfilingPortRange(PortRange pr) throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public void startProfiling() throws InvalidVmException {
     throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public void stopProfiling() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getClassStatistic() throws IOException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Not supported for cluster implementation.
   */
  public List<String> getCodeblobs(String methodName, boolean showDetails) throws IOException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Not supported for cluster implementation.
   */
  public List<String> getDetailedClassStatistic() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getDllInformation() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getFlightrecorder(int numLastEntries) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getGcHistory() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getHsErrorInfo() throws IOException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Not supported for cluster implementation.
   */
  public List<String> getStackDump() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getSymbolInfo() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  public List<String> getSymbolInfo(int maxNumber) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * No operation is supported for cluster implementation.
   * @return always <code>false</code>
   */
  public boolean supportsOperation(MonitorOperation op) throws InvalidVmException {
    // Returns false for every operation, including null, so callers that check first never reach
    // performOperation, which throws.
    return false;
  }

  /**
   * Not supported for cluster implementation.
   */
  public void startAttachServer() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Not supported for cluster implementation.
   */
  public boolean attachServerIsStarted() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public List<String> performOperation(MonitorOperation op, String... args) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported for cluster implementation.
   */
  @Override
  public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
    throw new UnsupportedOperationException();
  }

}
