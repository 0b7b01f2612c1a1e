/*
 * Adapts a remote VM handle to the local Vm interface by forwarding each call to the RemoteVm
 * reference it holds. That reference is the only state, and arguments and results pass through
 * unchanged. Most methods catch RemoteException and rethrow it as InvalidVmException, which names
 * this wrapper and keeps the remote failure as its cause. encode, getVmIndex and isValid return a
 * fallback value instead of throwing. toString has no handler. No call order is imposed here: each
 * method is a single independent remote call.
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

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * The VmImpl class keeps a reference to a remote virtual machine object.
 *
 */
public final class VmImpl implements Vm, Serializable {

  /**
   * A fixed serialVersionUID keeps the serialized form readable across recompiles, since the class
   * is Serializable.
   */
  private static final long serialVersionUID = 1028496006167063720L;

  /**
   * Set once by the constructor and read by every method. It is not transient, so it is serialized
   * along with the wrapper.
   */
  private RemoteVm vm;

  /**
   * Creates a wrapper around a remote virtual machine.
   *
   * @param vm
   *          Reference to the remote virtual machine
   */
  protected VmImpl(RemoteVm vm) {
    // No null check is made, so the reference is stored exactly as passed. Because the class is
    // final, the protected constructor is reachable only from this package.
    this.vm = vm;
  }

  /**
   * Every method below that throws InvalidVmException follows this shape. The exception is built
   * with this wrapper rather than the remote reference, so callers see the local Vm they hold.
   */
  public void dumpHeap() throws InvalidVmException {
    try {
      vm.dumpHeap();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      // The message is fixed text with no detail, so initCause is the only way the original
      // RemoteException, and the reason for the failure, stays reachable through getCause().
      ive.initCause(re);
      throw ive;
    }
  }

  /**
   * basename is forwarded as given; any handling of null or empty names happens on the remote
   * side, not here.
   */
  public void dumpHeap(String basename) throws InvalidVmException {
    try {
      vm.dumpHeap(basename);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  /**
   * The deprecation warning raised by the remote encode call is suppressed. synchronized only
   * serializes concurrent encode calls on this wrapper; the other methods are not synchronized and
   * may run alongside it.
   */
  @SuppressWarnings("deprecation")
  public synchronized String encode() {
    try {
      return vm.encode();
    } catch (RemoteException re) {
      // Returns literal text instead of throwing, so encode never surfaces a checked exception and
      // the caller receives this string in place of an encoding.
      return "RemoteException occurred";
    }
  }

  public void exit(int statuscode) throws InvalidVmException {
    try {
      // statuscode is passed through with no range check; any int, including 0 or negative values,
      // reaches the remote call.
      vm.exit(statuscode);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void forceGc() throws InvalidVmException {
    try {
      // forceGc and forceMaxGc are separate remote calls; this wrapper does not choose between
      // them or retry one after the other.
      vm.forceGc();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void forceMaxGc() throws InvalidVmException {
    try {
      vm.forceMaxGc();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpGcHistory() throws InvalidVmException {
    try {
      vm.dumpGcHistory();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpClassStatistic() throws InvalidVmException {
    try {
      vm.dumpClassStatistic();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpDetailedClassStatistic() throws InvalidVmException {
    try {
      vm.dumpDetailedClassStatistic();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpCodeblobs(String type, boolean showDetails) throws InvalidVmException {
    try {
      // Takes the same two arguments as getCodeblobs but returns nothing, so the remote side
      // decides where the output goes.
      vm.dumpCodeblobs(type, showDetails);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpHsErrorInfo() throws InvalidVmException {
    try {
      vm.dumpHsErrorInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpSymbolInfo() throws InvalidVmException {
    try {
      vm.dumpSymbolInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpSafepointState() throws InvalidVmException {
    try {
      vm.dumpSafepointState();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void dumpDllInformation() throws InvalidVmException {
    try {
      vm.dumpDllInformation();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmDebugInfo getDebugInfo() throws InvalidVmException {
    try {
      // The returned object comes straight from the remote call; a null result is passed back
      // unchanged, with no check.
      return vm.getDebugInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
    try {
      return vm.getProfilingInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
    try {
      return vm.getMemoryInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmStateInfo getStateInfo() throws InvalidVmException {
    try {
      return vm.getStateInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmStartInfo getStartInfo() throws InvalidVmException {
    try {
      return vm.getStartInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmTimeInfo getTimeInfo() throws InvalidVmException {
    try {
      return vm.getTimeInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
    try {
      return vm.getTraceFlags();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public int getVmIndex() {
    try {
      // On failure this returns -1 instead of throwing, because the method declares no checked
      // exception. A caller cannot tell this apart from a remote result of -1.
      return vm.getVmIndex();
    } catch (RemoteException re) {
      return -1;
    }
  }

  public VmSnapshot getVmSnapshot() throws InvalidVmException {
    try {
      return vm.getVmSnapshot();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public boolean isValid() {
    try {
      // The catch covers Exception, not just RemoteException, so an unchecked exception from the
      // call also yields false. Errors still propagate because they are not Exceptions.
      return vm.isValid();
    } catch (Exception ex) {
      return false;
    }
  }

  public void printStackDump() throws InvalidVmException {
    try {
      vm.printStackDump();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }

  }

  public void printStackDump(String filename) throws InvalidVmException {
    try {
      // Same as the no-argument overload except that filename is forwarded; it is not checked for
      // null or empty here.
      vm.printStackDump(filename);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }

  }

  public void setDefaultDebugPortRange(PortRange ports) throws InvalidVmException {
    try {
      // ports is forwarded as given, and the two default-range setters differ only in the remote
      // method they call.
      vm.setDefaultDebugPortRange(ports);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void setDefaultProfilingPortRange(PortRange ports) throws InvalidVmException {
    try {
      vm.setDefaultProfilingPortRange(ports);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
    try {
      vm.setTraceFlags(traceFlags);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void startDebug(SuspendPolicy policy) throws InvalidVmException {
    try {
      // policy goes to the remote call untouched. startDebug and startLocalDebug share the same
      // error path and differ only in which remote method runs.
      vm.startDebug(policy);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void startLocalDebug(SuspendPolicy policy) throws InvalidVmException {
    try {
      vm.startLocalDebug(policy);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void stopDebug() throws InvalidVmException {
    try {
      // stopDebug does not check whether a debug session was started; calling it first simply
      // makes the remote call.
      vm.stopDebug();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void startProfiling() throws InvalidVmException {
    try {
      vm.startProfiling();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void stopProfiling() throws InvalidVmException {
    try {
      vm.stopProfiling();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public void startAttachServer() throws InvalidVmException {
    try {
      vm.startAttachServer();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public boolean attachServerIsStarted() throws InvalidVmException {
    try {
      // Unlike isValid, a failed remote call throws here instead of returning false, so false
      // always comes from the remote side.
      return vm.attachServerIsStarted();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  @Override
  public String toString() {
    // No try block is needed because toString declares no checked exception. Any runtime exception
    // from the delegate propagates to the caller unchanged.
    return vm.toString();
  }

  public ArrayList<String> getStackDump() throws InvalidVmException {
    try {
      // The ArrayList is returned exactly as the remote call produced it, so no copy is made here
      // and null is not replaced with an empty list.
      return vm.getStackDump();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getClassStatistic() throws InvalidVmException {
    try {
      return vm.getClassStatistic();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getDetailedClassStatistic() throws InvalidVmException {
    try {
      return vm.getDetailedClassStatistic();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getCodeblobs(String type, boolean showDetails) throws InvalidVmException {
    try {
      // type and showDetails are forwarded unchanged. The lines come back to the caller, unlike
      // dumpCodeblobs, which returns nothing.
      return vm.getCodeblobs(type, showDetails);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getDllInformation() throws InvalidVmException {
    try {
      return vm.getDllInformation();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getHsErrorInfo() throws InvalidVmException {
    try {
      return vm.getHsErrorInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getSymbolInfo() throws InvalidVmException {
    try {
      return vm.getSymbolInfo();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getSymbolInfo(int maxLines) throws InvalidVmException {
    try {
      // maxLines is forwarded without checking for zero or negative values; what such values mean
      // is decided remotely.
      return vm.getSymbolInfo(maxLines);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getGcHistory() throws InvalidVmException {
    try {
      return vm.getGcHistory();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> getFlightrecorder(int options) throws InvalidVmException {
    try {
      // options is an int passed through unchanged; this class does not interpret or validate its
      // bits.
      return vm.getFlightrecorder(options);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public boolean supportsOperation(MonitorOperation operationId) throws InvalidVmException {
    try {
      // performOperation does not call this method itself, so checking that an operation is
      // supported before running it is the caller's job.
      return vm.supportsOperation(operationId);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public ArrayList<String> performOperation(MonitorOperation operationId, String... args) throws InvalidVmException {
    try {
      // Inside the method the varargs arrive as a String[]. A call with no extra arguments passes
      // a zero-length array, which is forwarded as is.
      return vm.performOperation(operationId, args);
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

  public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
    try {
      // The byte array is returned raw, with no decoding or copying here.
      return vm.retrieveCompleteGcHistory();
    } catch (RemoteException re) {
      InvalidVmException ive = new InvalidVmException(this, "RemoteException occurred");
      ive.initCause(re);
      throw ive;
    }
  }

}
