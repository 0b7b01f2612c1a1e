package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.monitor.vm.VmTraceMessageClass;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.IOException;

/**
 * The VmTrace class is used to start traces (e.g. message and ras traces),
 * to force GCs and to print strackstraces and stackdumps
 * of a vm.
 */
public class VmTrace extends com.sap.jvm.monitor.vm.VmTrace {

  /**
   * <p>Returns factory <code>int</code> for flag type: message or ras
   * that is used in established interface between monitor and jvmmn.</p>
   *
   * <p>This method is used internally but also by other implementations
   * in order to enforce consistency between them.</p>
   *
   * @param flag flag type.
   * @return index for setting flag in JVMMn.
   */
  public static int getFlagIndex(VmTraceFlag flag) {
    return flag.getFlagnumber();
  }

  /**
   * <p>Returns the <code>VmTraceFlag</code> for the given flag index.
   * This operation is reverse of <code>getFlagIndex(VmTraceFlag flag)</code>.</p>
   *
   * <p>This method is used internally but also by other implementations
   * in order to enforce consistency between them.</p>
   *
   * @param flagIndex flag index for setting flag in JVMMn.
   * @return flag type.
   */
  public static VmTraceFlag getFlagForIndex(int flagIndex) {
    return VmTraceFlag.getFlagByFlagnumber(flagIndex);
  }

  /**
   * Converts the given {@code VmTraceFlagsSet} to an int array containing all indices of the set trace flags.
   *
   * @param flags  the {@code VmTraceFlagsSet}.
   * @return int array containing all indices of the set trace flags
   */
  public static int[] convertTraceFlagsSetToIndexArray(VmTraceFlagsSet flags) {
    // The array length comes from getNrOfFlagsSet, so that count must equal the number of flags
    // for which isSet is true. Indices appear in VmTraceFlag.values() order.
    int[] indices = new int[flags.getNrOfFlagsSet()];
    int n = 0;
    for (VmTraceFlag flag : VmTraceFlag.values()) {
      if (flags.isSet(flag)) {
        indices[n++] = getFlagIndex(flag);
      }
    }

    return indices;
  }

  /**
   * Converts the given int array to an {@code VmTraceFlagsSet}.
   *
   * @param indices  int array containing all indices of the set trace flags.
   * @return VmTraceFlagsSet
   */
  public static VmTraceFlagsSet convertIndexArrayToTraceFlagsSet(int[] indices) {
    VmTraceFlagsSet result = new VmTraceFlagsSet();
    // A null array gives an empty set. A repeated index sets the same flag again and has no other
    // effect.
    if (indices != null) {
      for (int i = 0; i < indices.length; i++) {
        result.setFlag(getFlagForIndex(indices[i]));
      }
    }

    return result;
  }

  /**
   * Inner VmTrace delegate implementation.
   */
  public static final class VmTraceDelegateImpl implements VmTraceDelegate {

    /**
     * {@inheritDoc}
     */
    public void printStackDump(String dumpText) {
      VmNatives.printStackDump(dumpText);
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(Thread thread, String traceText) {
      VmNatives.printStackTrace(thread, traceText);
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(long id, String traceText) {
      // An unknown thread id prints nothing and raises no exception.
      Thread thread = VmHelper.getThread(id);
      if (thread != null) {
        printStackTrace(thread, traceText);
      }
    }

    /**
     * {@inheritDoc}
     */
    public String getStackTrace(Thread thread) {
      return VmNatives.getStackTrace(thread);
    }

    /**
     * {@inheritDoc}
     */
    public String getStackTrace(long id) {
      // An id with no matching thread yields null, not an exception.
      Thread thread = VmHelper.getThread(id);
      if (thread != null) {
        return getStackTrace(thread);
      }

      return null;
    }

    /**
     * {@inheritDoc}
     */
    public void printStackDumpAndHeapDump(String dumpText, String heapdumpFile) {
      VmNatives.printStackDumpAndHeapDump(dumpText, heapdumpFile);
    }

    /**
     * {@inheritDoc}
     */
    public void dumpHeap(String heapdumpFile, boolean forceGc, String dumpText) {
      VmNatives.dumpHeap(heapdumpFile, forceGc, dumpText);
    }

    /**
     * {@inheritDoc}
     */
    public void dumpHeapIncludingAllocationStatistic(String heapdumpFile,
                                                     boolean forceGc,
                                                     String dumpText) {
      VmNatives.dumpHeapIncludingAllocationStatistic(heapdumpFile, forceGc, dumpText);
    }

    /**
     * {@inheritDoc}
     */
    public String getHeapDumpInformation(String heapdumpFilename){
      // If the dump file cannot be read, the caller gets null instead of an IOException.
      String info = null;
      try {
        HeapDumpInfo hpdInfo = new HeapDumpInfo(heapdumpFilename);
        info = hpdInfo.getInformation();
      } catch (IOException ioex) {
        // ignore; return null
      }
      return info;
    }
    /**
     * {@inheritDoc}
     */
    public void forceGc() {
      VmNatives.forceGc();
    }

    /**
     * {@inheritDoc}
     */
    public void forceMaxGc() {
      VmNatives.forceMaxGc();
    }

    /**
     * {@inheritDoc}
     */
    public void dumpGcHistory() {
      VmNatives.dumpGcHistory();
    }

    /**
     * {@inheritDoc}
     */
    public void dumpClassStatistic() {
      // The cluster type depends on whether JVM extensions are in use. Its configuration index and
      // the cluster id of the current VM index are passed on together with that VM index.
      final ClusterType clusterType = VmNatives.useJvmExtensions() ? ClusterType.CLUSTER_TYPE_INSTANCE :
          ClusterType.CLUSTER_TYPE_PROCESS ;
      final int clusterId = ClusterType.getConfigurationIndex(clusterType);
      final int currentVmIndex = VmNatives.getCurrentVmIndex();
      final int clusterTypeId = VmNatives.getClusterId(currentVmIndex);
      ClusterNatives.dumpClassStatistic(clusterId, clusterTypeId, currentVmIndex);
    }

    /**
     * {@inheritDoc}
     */
    public void dumpDetailedClassStatistic() {
      // Same lookup as dumpClassStatistic; only the native dump that is called differs.
      ClusterType clusterType = VmNatives.useJvmExtensions() ? ClusterType.CLUSTER_TYPE_INSTANCE :
                                                     ClusterType.CLUSTER_TYPE_PROCESS ;
      int clusterId = ClusterType.getConfigurationIndex(clusterType);
      int currentVmIndex = VmNatives.getCurrentVmIndex();
      int clusterTypeId = VmNatives.getClusterId(currentVmIndex);
      ClusterNatives.dumpDetailedClassStatistic(clusterId, clusterTypeId, currentVmIndex);
    }

    /**
     * {@inheritDoc}
     */
    public void dumpDllInformation() {
      VmNatives.dumpDllInfo();
    }

    /**
     * {@inheritDoc}
     */
    public com.sap.jvm.monitor.vm.VmTraceFlagsSet getTraceFlags() {
      // An invalid current VM is traced as an error and gives null.
      com.sap.jvm.monitor.vm.VmTraceFlagsSet result = null;
      try {
        result = com.sap.jvm.monitor.vm.VmFactory.getCurrentVm().getTraceFlags();
      } catch (InvalidVmException ive) {
        Tracer tracer =
            TracerFactory.getTracer(VmTrace.class);
        tracer.error("Invalid vm exception during a printStackDump() " +
            " operation in the underlying VM.", ive);
      }
      return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getTraceFlag(VmTraceFlag flag) {
        // Each call fetches the full flag set from the current VM again, then tests a single flag.
        com.sap.jvm.monitor.vm.VmTraceFlagsSet trcFlags = getTraceFlags();
        return trcFlags.isSet(flag);
    }

    /**
     * {@inheritDoc}
     */
    public void trace(VmTraceMessageClass msgClass, VmTraceFlag flag, String msg) {
        // The message reaches the native trace only while its flag is set; otherwise it is dropped
        // silently.
        if (getTraceFlag(flag)) {
            VmNatives.trace(msgClass.getValue(), getFlagIndex(flag), msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearTraceFlag(VmTraceFlag flag) {
      // The count 1 must match the length of the one-element index array.
      VmNatives.clearTraceFlags(new int[] {getFlagIndex(flag)}, 1);
    }

    /**
     * {@inheritDoc}
     */
    public void setTraceFlag(VmTraceFlag flag) {
      VmNatives.setTraceFlags(new int[] {getFlagIndex(flag)}, 1);
    }

    /**
     * {@inheritDoc}
     */
    public void setTraceFlags(com.sap.jvm.monitor.vm.VmTraceFlagsSet flags) {
      // The count passed is the array length, so the native side gets exactly the indices that are
      // set.
      int[] flag_indices = convertTraceFlagsSetToIndexArray(flags);
      VmNatives.setTraceFlags(flag_indices, flag_indices.length);
    }

    /**
     * {@inheritDoc}
     */
    public void setTraceFile(String traceFile) throws IOException {
      // Delegates with one file and a size value of 0.
      setTraceFile(traceFile, 1, 0);
    }

    /**
     * {@inheritDoc}
     */
    public void setTraceFile(String fileName, int maxNumberOfFiles,
      int maxKBytesPerFile) throws IOException {

      // The native call reports failure as false, and this turns it into an IOException naming the
      // file.
      boolean success = VmNatives.setRotatingTraceFile(fileName, maxNumberOfFiles, maxKBytesPerFile);

      if (! success) {
          throw new IOException("Open trace file " + fileName + " failed.");
      }
    }
  }
}
