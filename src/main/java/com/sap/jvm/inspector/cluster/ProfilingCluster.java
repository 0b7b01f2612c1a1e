package com.sap.jvm.inspector.cluster;

import com.sap.jvm.impl.monitor.cluster.ClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.InstanceClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.ProcessClusterInfoImpl;
import com.sap.jvm.inspector.WithInspectorNativeLib;
import com.sap.jvm.inspector.cluster.natives.ProfilingClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The access point for reading monitoring information. The native calls go through
 * ProfilingClusterNatives, as the older copy of this class does.
 */
public class ProfilingCluster extends WithInspectorNativeLib {
  
  /**
   * Tries to attach to an instance's virtual machine.
   * 
   * @param instanceId The index of the instance
   * @param vmIndex The index of the vm
   * @return The profiling VM, <code>null</code> if invalid
   */
  private static Vm getVmWithVmIndex(int instanceId, int vmIndex) {
    // Native calls take the configuration index of the cluster type, not the ClusterType constant
    // itself.
    int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
    Vm v = new ProfilingVmImpl(clusterTypeId, instanceId, vmIndex);
    // Validity is checked only once, here; the VM may terminate right after, so later calls on it
    // can still throw InvalidVmException.
    if (v.isValid()) {
      return v;
    }
    // A null return marks an empty or invalid slot, which getVms skips.
    return null;
  }
  
  /**
   * Gets the cluster info for the local host.
   * 
   * @return The raw data of the cluster info
   */
  public static synchronized byte[] getClusterInfoRaw() {
    return ProfilingClusterNatives.getClusterInfo();
  }
  
  /**
   * Gets the unique identifier of the specific VM.
   * @param clusterTypeId The cluster type id
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return The unique index
   */
  public static int getUniqueId(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.getUniqueId(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the maximum number of possible VMs in instance.
   * @param instanceId The instance id
   * @return The max number
   */
  public static int getMaxVms(int instanceId) {
    return ProfilingClusterNatives.getMaxVms(instanceId);
  }
  
  /**
   * Checks whether a specific VM is available.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return <code>true</code> if the VM is available
   */
  public static boolean isValidVm(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.isValidVm(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Retrieves vm index, pid and unique ID of all running vms of an instance.
   * @param instanceId The instance id
   * @return The raw information
   */
  public static byte[] getClusterDetailedInfo(int instanceId) {
    return ProfilingClusterNatives.getClusterDetailedInfo(instanceId);
  }
  
  /**
   * Forces an exit of a specific VM.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @param exitCode The exit code
   * @return <code>true</code> if the operation was successful
   */
  public static boolean exit(int clusterTypeId, int clusterId, int vmIndex, int exitCode) {
    return ProfilingClusterNatives.exit(clusterTypeId, clusterId, vmIndex, exitCode);
  }
  
  /**
   * Gets the debug information.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return The VM debug information
   */
  public static byte[] getVmDebugInfo(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.getVmDebugInfo(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Starts the remote debugger.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @param suspendPolicyIndex The suspend policy
   * @return <code>true</code> if the operation was successful
   */
  public static boolean startDebug(int clusterTypeId, int clusterId, int vmIndex, int suspendPolicyIndex) {
    return ProfilingClusterNatives.startDebug(clusterTypeId, clusterId, vmIndex, suspendPolicyIndex);
  }
  
  /**
   * Stops the remote debugger.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return <code>true</code> if the operation was successful
   */
  public static boolean stopDebug(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.stopDebug(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the state information.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return The VM state information
   */
  public static byte[] getVmStateInfo(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.getVmStateInfo(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the start information.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return The VM start information
   */
  public static byte[] getVmStartInfo(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.getVmStartInfo(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the time information.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return The VM time information
   */
  public static byte[] getVmTimeInfo(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.getVmTimeInfo(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the memory information.
   * @param clusterTypeId The cluster type ID
   * @param clusterId The instance or process id
   * @param vmIndex The vm index
   * @return The VM memory information
   */
  public static byte[] getVmMemoryInfo(int clusterTypeId, int clusterId, int vmIndex) {
    return ProfilingClusterNatives.getVmMemoryInfo(clusterTypeId, clusterId, vmIndex);
  }
  
  /**
   * Gets the cluster monitoring information.
   * @return The cluster monitoring information
   */
  public static ClusterInfo[] getClusterInfo() {
    // Layout: an int count, then for each entry a boolean attachable flag, an int type index and
    // an int id.
    byte[] data = getClusterInfoRaw();
    if (data == null) {
      // no data
      return new ClusterInfo[0];
    }
    
    // decode data
    DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
    try {
      // read the raw data
      int numberElements = dataStream.readInt();
      ClusterInfo[] retValue = new ClusterInfo[numberElements];
            
      // decode information
      for (int i = 0; i < numberElements; ++i) {
        // read item
        boolean attachable = dataStream.readBoolean();
        int typeId = dataStream.readInt();
        // The id is read for every entry, even when the type does not use it, so that the next
        // entry starts at the right offset.
        int id = dataStream.readInt();
        
        // create appropriate result
        ClusterType type = ClusterType.getTypeForIndex(typeId);
        if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
          // profilable type process
          retValue[i] = new ProcessClusterInfoImpl(id, attachable);
        } else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
          // profilable type instance
          retValue[i] = new InstanceClusterInfoImpl(id, attachable);
        } else {
          // Types other than process and instance keep only their type and attachable flag; the id
          // read above is dropped.
          retValue[i] = new ClusterInfoImpl(type, attachable);
        }
      }
      
      return retValue;
    } catch (IOException e) {
      // On a read failure, entries decoded so far are discarded and an empty array is returned.
      Trace.get(ProfilingCluster.class).error(e, "I/O exception during reading cluster monitoring information.");
    } catch (IllegalArgumentException e) {
      Trace.get(ProfilingCluster.class).error(e, "Got illegal cluster type.");
    }
    
    // Never returns null, so callers such as getVm iterate the result without a null check.
    return new ClusterInfo[0];
  }

  /**
   * Gets the process VM for a certain process ID.
   * @param processId The process Id
   * @return The process VM, <code>null</code> if not found
   */
  public static Vm getVm(int processId) {
    // Processes are searched first; only if no attachable process has this pid are the VMs of
    // every attachable instance asked for their state.
    ClusterInfo[] clusterInfo = getClusterInfo();
    for (int i = 0; i < clusterInfo.length; ++i) {
      if (clusterInfo[i].isAttachable() && clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
        // we have a process, check whether it's the right process ID
        if (((ProcessClusterInfo) clusterInfo[i]).getProcessId() == processId) {
          // found match --> return VM for process
          int vmIndex = 0;
          int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
          // A process VM is always addressed with vm index 0 and is returned without a validity
          // check.
          return new ProfilingVmImpl(clusterTypeId, processId, vmIndex);
        } 
      }
    }
    
    // not found yet
    // --> search all instances for known VMs
    for (int i = 0; i < clusterInfo.length; ++i) {
      if (clusterInfo[i].isAttachable() && clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
        // we have an instance, retrieve VM array
        InstanceClusterInfo instanceInfo = (InstanceClusterInfo) clusterInfo[i];
        Vm[] vms = getVms(instanceInfo.getInstanceId());
        for (int k = 0; k < vms.length; ++k) {
          // getVms filtered out invalid slots, but a VM can terminate before its state is read;
          // that VM is then skipped.
          try {
            if (vms[k].getStateInfo().getPid() == processId) {
              // found a match
              return vms[k];
            }            
          } catch (InvalidVmException e) {
            // just get next vm
          }
        }
      }
    }
    
    // not found
    return null;
  }
  
  /**
   * Gets the process VM for a certain process ID.
   * @param pid The process Id
   * @return The process VM
   */
  public static Vm getProcessVm(int pid) {
    // No validity check: the object is created even if no such process exists, and its calls fail
    // later.
    int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
    int vmIndex = 0;
    return new ProfilingVmImpl(clusterTypeId, pid, vmIndex);
  }
  
  /**
   * Gets the instance VM for a certain instance ID.
   * @param vmIndex The VM Index
   * @param instanceId The instance Id
   * @return The instance VM
   */
  public static Vm getInstanceVm(int vmIndex, int instanceId) {
    // Parameters come as vm index, instance id, the reverse of the constructor's instance id, vm
    // index.
    int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
    return new ProfilingVmImpl(clusterTypeId, instanceId, vmIndex);
  }
  
  /**
   * Gets the instance VMs for a certain Host instance.
   * @param instanceId The instance ID
   * @return The list of VM objects
   */
  public static Vm[] getVms(int instanceId) {
    int maxVms = getMaxVms(instanceId);
    // -1 from the native layer yields an empty array without probing any slot.
    if (maxVms == -1) {
      return new Vm[0];
    } else {
      int validVms = 0;
      // Sized for the worst case and trimmed below. For example, maxVms 4 with slots 0 and 2 valid
      // gives a result of length 2, so a position in the result is not a vm index; use getVmIndex.
      Vm[] rawVms = new ProfilingVmImpl[maxVms];
      for (int i = 0; i < maxVms; ++i) {
        // Each slot costs one native validity call.
        Vm actVm = getVmWithVmIndex(instanceId, i);
        if (actVm != null) {
          // we've got a match
          rawVms[validVms++] = actVm;
        }
      }
      Vm[] result = new Vm[validVms];
      System.arraycopy(rawVms, 0, result, 0, validVms);
      return result;
    }
  }
  
  /**
   * Gets the instance information for a certain host.
   * @param instanceId The instance Id
   * @return The detailed host information
   */
  public static InstanceInfo[] getInstanceInfo(int instanceId) {
    // Layout: an int used here only as a capacity hint, then triples of vm index, pid and unique
    // id, ended by a negative vm index.
    byte[] data = getClusterDetailedInfo(instanceId);
    if (data == null) {
      // there have been no valid vms
      return new InstanceInfo[0];
    }
    DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
    try {
      int maxNumberElements = dataStream.readInt();
      
      // there have been valid vms, now get their info
      List<InstanceInfo> instanceVms = new ArrayList<InstanceInfo>(maxNumberElements);
      int vmIndex;
      // a negative vm index terminates the list
      while ((vmIndex = dataStream.readInt()) >= 0) {
        int pid = dataStream.readInt();
        int uniqueId = dataStream.readInt();
        // Pid and unique id follow the vm index in the stream, but the constructor takes pid
        // first.
        instanceVms.add(new InstanceInfo(pid, vmIndex, uniqueId));
      }
      return instanceVms.toArray(new InstanceInfo[0]);
    } catch (IOException e) {
      // Both failures return an empty array, discarding entries already read.
      Trace.get(ProfilingCluster.class).error(e, "I/O exception during reading detailed instance information.");
      return new InstanceInfo[0];
    } catch (IndexOutOfBoundsException e) {
      Trace.get(ProfilingCluster.class).error(e, "Index exception during reading detailed instance information.");
      return new InstanceInfo[0];
    }
  }
  
}
