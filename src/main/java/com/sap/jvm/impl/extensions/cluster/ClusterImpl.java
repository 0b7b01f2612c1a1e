package com.sap.jvm.impl.extensions.cluster;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.impl.extensions.vm.ClusteredVmImpl;
import com.sap.jvm.impl.extensions.vm.CurrentVmImpl;
import com.sap.jvm.impl.monitor.cluster.ClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.impl.monitor.cluster.InstanceClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.ProcessClusterInfoImpl;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import jdk.internal.misc.JavaLangProcessAccess;
import jdk.internal.misc.SharedSecrets;

/**
 * Native-backed access to cluster monitoring information.
 */
public final class ClusterImpl extends WithExtensionsNativeLib {

  // Cached access to JavaLangProcess
  private static JavaLangProcessAccess jlpa = SharedSecrets.getJavaLangProcessAccess();


  /**
   * Returns the information about clusters.
   * 
   * @return the cluster information
   */
  public static ClusterInfo[] getClusterInfo() {
    
    // Check permission
    MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    
    // read data bytes from native level
    byte[] data = ClusterImpl.getClusterInfo0();
    
    // When there is no native data, the result is an empty array, never null.
    if (data == null) {
      return new ClusterInfo[0];
    }

    // Wrap data bytes into a DataInputSteam
    try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data))) {
      
      // Read the number of elements
      int numberElements = stream.readInt();
      // A buffer that ends early makes a read throw EOFException, which the IOException handler
      // catches, so an empty array is returned.
      ClusterInfo[] retValue = new ClusterInfo[numberElements];
      
      // Read each element
      for (int i=0; i < numberElements; i++) {
        // Each record is one boolean byte, then the type index and the id as 4-byte big-endian
        // ints, so 9 bytes each. After the 4-byte count, two records take 4 + 2 * 9 = 22 bytes.
        // The read order must match the native layout.
        boolean attachable = stream.readBoolean();
        int typeId = stream.readInt();
        int id = stream.readInt();
        // An IllegalArgumentException raised while decoding is caught below, like the IOException.
        ClusterType type = ClusterType.getTypeForIndex(typeId);
        
        // Instantiate cluster info object depending on type
        if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
          retValue[i] = new ProcessClusterInfoImpl(id, attachable);
        } else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
          retValue[i] = new InstanceClusterInfoImpl(id, attachable);
        } else {
          // For other types only the type and the attachable flag are kept, and the id read above
          // is dropped.
          retValue[i] = new ClusterInfoImpl(type, attachable);
        }
      }
      
      // Return result
      return retValue;

    } catch (IOException | IllegalArgumentException e) {
      // Anything parsed before the failure is discarded, so callers get either a complete array or
      // an empty one, never a partly filled one.
      Trace.get(ClusterImpl.class).error(e, "Exception reading cluster monitoring information.");
    }

    // Return default
    return new ClusterInfo[0];
    
  }

  /**
   * Gets the cluster VM for given process ID.
   * 
   * @param processId the process ID
   * @return the VM or null if not found.
   */
  public static ClusteredVm getVm(int processId) {
    
    // Check permission
    MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    
    // If process Id is current, we can short circuit the result right away
    ClusteredVm currentVm = CurrentVmImpl.get();
    // The current VM is returned without any native lookup, even when it would also appear in the
    // cluster list.
    if (currentVm.getPid() == processId) {
      return currentVm;
    }

    ClusterInfo[] clusterInfo = ClusterImpl.getClusterInfo();
    
    // Loop over all cluster infos
    for (int i=0; i < clusterInfo.length; i++ ) {
      
      // Skip element if it is not attachable
      if (!clusterInfo[i].isAttachable()) {
        // Only attachable clusters are searched, so a matching PID in a non-attachable cluster
        // gives null.
        continue;
      }
      
      // If we have a process node, we can check directly and return in case
      // processId is equal to processId of process node. Otherwise, proceed. 
      if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
        // Process clusters are matched directly against their own process ID, without listing
        // instance VMs.
        if (((ProcessClusterInfo)clusterInfo[i]).getProcessId() == processId) {
          return new ClusteredVmImpl(ClusterType.CLUSTER_TYPE_PROCESS, processId, 0);
        } else {
          // A process cluster with another PID cannot hold the VM, so the instance lookup below is
          // not needed.
          continue;
        }
      }
      
      // Verify that cluster info is instance cluster info
      if (clusterInfo[i].getType() != ClusterType.CLUSTER_TYPE_INSTANCE) {
        continue;
      }

      // Retrieve instance cluster info
      InstanceClusterInfo instanceInfo = (InstanceClusterInfo)clusterInfo[i];

      // Get all instance vms
      ClusteredVm[] vms = getInstanceVms(instanceInfo.getInstanceId());

      // Loop over each instance vm to determine which one matches
      for (int k=0; k < vms.length; k++) {
        
        // A VM whose state cannot be read is skipped, so the remaining VMs of this instance are
        // still checked.
        try {
          // Check process Id - if matching, return
          if (vms[k].getStateInfo().getPid() == processId) {
            return vms[k];
          }
          // In case an exception is thrown, catch it and just ignore it --- the next vms are maybe successful
        } catch (InvalidVmException e) {
          // Ignore
        }
      }
      
    }

    // Null is also the result when no cluster information was available at all.
    return null;
  }

  /**
   * Gets the cluster VMs for a given instance ID.
   * 
   * @param instanceId the instance ID
   * @return the cluster VMs - which can be empty in case matching instance ID is not available.
   */
  public static ClusteredVm[] getInstanceVms(int instanceId) {

    // Check permission
    MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    
    // Retrieve number of max vms
    int maxVms = ClusterImpl.getMaxVms0(ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE),
                                        instanceId);
    
    // If maxVms is -1, then instance ID is not available in native part in which case
    // we return a zero-length array here.
    if (maxVms == -1) {
      // The instance is unknown to the native side. A result of 0 also gives an empty array,
      // through the loop below.
      return new ClusteredVm[0];
    }

    // Initialize result array; number of copied elements is zero
    ClusteredVm[] rawVms = new ClusteredVm[maxVms];
    int validVms = 0;

    // Loop over each vm
    for (int i = 0; i < maxVms; i++) {

      // Add vm - at this point, only the cluster id and type are valid.
      rawVms[validVms++] = new ClusteredVmImpl(ClusterType.CLUSTER_TYPE_INSTANCE, instanceId, i);
    }

    // Initialize result array with exact length
    ClusteredVm[] result = new ClusteredVm[validVms];

    // Copy elements
    System.arraycopy(rawVms, 0, result, 0, validVms);

    // Return result
    return result;
  }
  
  /**
   * Gets the PID of the {@code process}.
   * 
   * @param process the process whose pid is to be returned
   * @return the PID of the {@code process}.
   */
  public static long getPid(Process process) {

    // Check permission
    MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
    
    // The permission is checked first, and then the call is passed to the accessor cached when the
    // class was loaded.
    return jlpa.getPid(process);
  }
  
  /**
   * Thin wrapper for clean IPC command. Cleans the shared resources identified by {@code instanceId}.
   * 
   * @param instanceId the instance to be cleared.
   */
  public static void cleanSharedResources(int instanceId) {
    // Check permission
    MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);

    // Clean IPC
    ClusterImpl.cleanIpc0(ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE), instanceId);
  }

  /**
   * Native part of {@code getClusterInfo}.
   * 
   * @return array of cluster information
   */
  private native static byte[] getClusterInfo0();

  /**
   * Native part of {@code getInstanceVms}. Returns the maximum number of vms for instance with given type and
   * instance ID.
   * 
   * @param typeId the configuration index of the cluster type
   * @param instanceId the instance ID of the cluster
   * 
   * @return number of max vms; {@code -1} in case cluster instance cannot be found
   */
  private native static int getMaxVms0(int typeId, int instanceId);

  /**
   * Native part of {@code cleanSharedResources}. Cleans the shared resources identified by {@code instanceId}.
   * 
   * @param typeId the configuration index of the cluster type
   * @param instanceId the instance to be cleared.
   */
  private native static void cleanIpc0(int typeId, int instanceId);

}
