/*
 * Declares the JNI entry points for querying and controlling VMs in a cluster. Most methods
 * identify a VM by cluster id, VM id and pid. Results come back as raw byte arrays, counts or
 * boolean status flags whose content is defined by the native side.
 */
package com.sap.jvm.inspector.cluster.natives;

import com.sap.jvm.inspector.natives.WithNativeLib;

public class ProfilingClusterNatives {
    static {
        // Runs during class initialization, so the library is loaded before any native method here
        // is first linked and called.
        WithNativeLib.ensureNativeLibLoaded();
    }

    /**
     * Only this method is synchronized, so concurrent calls to it are serialized on the class
     * object while the other methods are not.
     */
    public static synchronized native byte[] getClusterInfo0();
    public static native int getUniqueId0(int clusterId, int vmId, int pid);
    public static native int getMaxVms0(int clusterId);
    public static native boolean isValidVm0(int clusterId, int vmId, int pid);
    public static native byte[] getClusterDetailedInfo0(int clusterId);
    public static native boolean exit0(int clusterId, int vmId, int pid, int exitCode);
    public static native byte[] getVmDebugInfo0(int clusterId, int vmId, int pid);
    public static native boolean startDebug0(int clusterId, int vmId, int pid, int timeout);
    public static native boolean stopDebug0(int clusterId, int vmId, int pid);
    public static native byte[] getVmStateInfo0(int clusterId, int vmId, int pid);
    public static native byte[] getVmStartInfo0(int clusterId, int vmId, int pid);
    public static native byte[] getVmTimeInfo0(int clusterId, int vmId, int pid);
    public static native byte[] getVmMemoryInfo0(int clusterId, int vmId, int pid);

}
