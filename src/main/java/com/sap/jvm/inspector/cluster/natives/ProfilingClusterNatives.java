/*
 * A static front end to native calls that query and control the VMs of a cluster. Each public
 * method runs a permission check and then passes its arguments unchanged to a private native
 * counterpart with the same name plus a 0 suffix. Queries use the read check; exit, startDebug and
 * stopDebug use the execute check. A single VM is addressed by the triple clusterTypeId, id and
 * vmIndex, while cluster-wide queries take an instanceId. The byte arrays come straight from
 * native code and are not interpreted here.
 */
package com.sap.jvm.inspector.cluster.natives;

import com.sap.jvm.inspector.natives.WithNativeLib;

public class ProfilingClusterNatives {
	static {
		// This runs once, when the class is initialized. The JVM guarantees that happens before
		// any static method of this class is invoked, so the native library is in place before the
		// first native call.
		WithNativeLib.ensureNativeLibLoaded();
	}

	/**
	 * Acquires cluster infos
	 * 
	 * @return cluster infos
	 */
	public static byte[] getClusterInfo() {
		// Every public method keeps this order: check first, then delegate. Changing a method's
		// check from read to execute, or back, is the only way to alter its permission class.
		checkReadPermission();
		return getClusterInfo0();
	}

	/**
	 * This is the only native declared synchronized, so concurrent getClusterInfo calls are
	 * serialized on the class object. The other natives may run in parallel.
	 */
	private synchronized static native byte[] getClusterInfo0();

	/**
	 * Acquires unique id
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return unique id of VM
	 */
	public static int getUniqueId(int clusterTypeId,int id, int vmIndex) {
		checkReadPermission();
		// The three ints are forwarded in the same order as declared. Swapping clusterTypeId and
		// id would compile silently, since all three are plain ints.
		return getUniqueId0(clusterTypeId,id, vmIndex);
	}

	private static native int getUniqueId0(int clusterTypeId,int id, int vmIndex);
	
	/**
	 * Acquires maximum VM number for the cluster
	 * 
	 * @param instanceId id of cluster instance
	 * @return maximum VM number
	 */
	public static int getMaxVms(int instanceId) {
		checkReadPermission();
		// This takes a cluster instance id rather than the VM triple, as getClusterDetailedInfo
		// also does.
		return getMaxVms0(instanceId);
	}
	
	private static native int getMaxVms0(int instanceId);

	/**
	 * Acquires whether the given VM id is actually used
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return true if VM is valid, false otherwise
	 */
	public static boolean isValidVm(int clusterTypeId,int id, int vmIndex) {
		checkReadPermission();
		// This reports, through native code, whether the given triple names a VM that is actually
		// in use. The other per-VM methods here accept any triple and do not call this first.
		return isValidVm0(clusterTypeId,id, vmIndex);
	}
	
	private static native boolean isValidVm0(int clusterTypeId,int id, int vmIndex);

	/**
	 * Acquires detailed cluster infos
	 * 
	 * @param instanceId id of cluster instance
	 * @return detailed cluster infos
	 */
	public static byte[] getClusterDetailedInfo(int instanceId) {
		checkReadPermission();
		return getClusterDetailedInfo0(instanceId);
	}
	
	private static native byte[] getClusterDetailedInfo0(int instanceId);
	
	/**
	 * Causes the VM to exit
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @param exitCode exit code
	 * @return true if successful, false otherwise
	 */
	public static boolean exit(int clusterTypeId,int id,int vmIndex, int exitCode) {
		// This uses the execute check rather than the read check, because it ends the target VM
		// instead of reading from it.
		checkExecutePermission();
		return exit0(clusterTypeId,id,vmIndex, exitCode);
	}

	private static native boolean exit0(int clusterTypeId,int id, int vmIndex, int exitCode);

	/**
	 * Acquires runtime debug profiling information about a VM
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return runtime debug profiling information
	 */
	public static byte[] getVmDebugInfo(int clusterTypeId,int id,int vmIndex) {
		checkReadPermission();
		return getVmDebugInfo0(clusterTypeId,id,vmIndex);
	}
	
	private static native byte[] getVmDebugInfo0(int clusterTypeId,int id,int vmIndex);

	/**
	 * Start debugging a VM 
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @param suspendPolicy suspend thread policy
	 * @return true if successful, false otherwise
	 */
	public static boolean startDebug(int clusterTypeId,int id,int vmIndex,int suspendPolicy) {
		checkExecutePermission();
		// suspendPolicy is passed through untouched; its meaning is decided only on the native
		// side.
		return startDebug0(clusterTypeId,id,vmIndex,suspendPolicy);
	}
	
	private static native boolean startDebug0(int clusterTypeId,int id,int vmIndex,int suspendPolicy);
	
	/**
	 * Stop debugging a VM 
	 *
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return true if successful, false otherwise
	 */
	public static boolean stopDebug(int clusterTypeId,int id,int vmIndex) {
		checkExecutePermission();
		// stopDebug takes no suspend policy; only the triple is needed to end a debug session
		// begun by startDebug.
		return stopDebug0(clusterTypeId,id,vmIndex);
	}

	private static native boolean stopDebug0(int clusterTypeId,int id,int vmIndex);

	/**
	 * Acquires state information of a VM
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return state information of a VM
	 */
	public static byte[] getVmStateInfo(int clusterTypeId,int id,int vmIndex) {
		checkReadPermission();
		return getVmStateInfo0(clusterTypeId,id,vmIndex);
	}
	
	private static native byte[] getVmStateInfo0(int clusterTypeId,int id,int vmIndex);

	/**
	 * Acquires start information of a VM
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return start information of a VM
	 */
	public static byte[] getVmStartInfo(int clusterTypeId,int id,int vmIndex) {
		checkReadPermission();
		return getVmStartInfo0(clusterTypeId,id,vmIndex);
	}
	
	private static native byte[] getVmStartInfo0(int clusterTypeId,int id,int vmIndex);
	
	/**
	 * Acquires time information of a VM
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return time information of a VM
	 */
	public static byte[] getVmTimeInfo(int clusterTypeId,int id,int vmIndex) {
		checkReadPermission();
		return getVmTimeInfo0(clusterTypeId,id,vmIndex);
	}
	
	private static native byte[] getVmTimeInfo0(int clusterTypeId,int id,int vmIndex);

	/**
	 * Acquires memory information of a VM
	 * 
	 * @param clusterTypeId id of cluster type
	 * @param id id within the cluster type
	 * @param vmIndex index of VM
	 * @return memory information of a VM
	 */
	public static byte[] getVmMemoryInfo(int clusterTypeId,int id,int vmIndex) {
		checkReadPermission();
		// This is the last of the per-VM queries that share the same read-check-then-native shape.
		return getVmMemoryInfo0(clusterTypeId,id,vmIndex);
	}
	
	private static native byte[] getVmMemoryInfo0(int clusterTypeId,int id,int vmIndex);

	/*-----------------------------------------------------------*/
	/*  Security checks 						 */
	/*-----------------------------------------------------------*/
	
	private final static void checkReadPermission() {
		/* nothing implemented yet */
	}

	private final static void checkExecutePermission() {	
		/* nothing implemented yet */
	}
}
