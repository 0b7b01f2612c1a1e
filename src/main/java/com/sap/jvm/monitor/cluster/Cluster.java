package com.sap.jvm.monitor.cluster;

import com.sap.jvm.APIFactory;
import com.sap.jvm.monitor.vm.Vm;

/**
 * This instance implements a mechanism that eases the detection of VMs in a cluster.
 * Furthermore, on the one hand this cluster API provides information about missing VMs
 * and on the other hand gives information on recent JVM restarts. 
 */
public class Cluster {

    /**
     * Returns <code>ClusterInfo</code>s about the cluster(s) where the current VM
     * belongs to. This method returns <code>null</code> in case, that the instance
     * does not belong to a cluster.
     * 
     * @return ClusterInfo[] or <code>null</code> in case this
     *         instance does not live inside a cluster
     */
    public static ClusterInfo[] getClusterInfo() {
        // Callers must handle a null result, which means this VM is in no cluster.
        return APIFactory.getClusterInfo();
    }


    /**
     * Connects to the specified (virtual) machine using its process identifier.
     * If there exists a virtual machine with the <code>processId</code> on the system,
     * the resulting connection is then attached to this
     * virtual machine. Otherwise <code>null</code> is returned.<br />
     * <b>Note:</b> Two calls of this method with the same argument will return
     * two different instances referencing the same virtual machine.
     * 
     * @param processId the process identifier.
     * @return the virtual machine or <code>null</code>.
     */
    public static Vm getVm(int processId) {
        // Each call yields a new Vm object, so two results for one process are separate instances.
        return APIFactory.getVm(processId);
    }


    /**
     * Returns the virtual machines (local and remote) that are visible to the current
     * Virtual Machine. This only includes the VMs in a cluster, whereas other JVMs
     * on the system are to be retrieved via the method <code>#getVm(int)</code>
     * 
     * @param instanceId
     *            identifier for the instance to which the new cluster VM object will be
     *            assigned if a new is object is created. The identifier must be used
     *            during the next JVM instance creation.<br />
     *            Existing VMs are unaffected in this method call.
     * @return an array of virtual machines visible to the current Java VMs in a cluster.
     * 
     */
    public static Vm[] getVms(int instanceId) {
        // instanceId matters only when a new cluster VM object is created. VMs that already exist
        // are left as they are.
        return APIFactory.getVms(instanceId);
    }


    /**
     * Returns the PID of a Java process. Mostly used to attach to a Java
     * process via the Monitoring API without runnning as the same user.
     * 
     * @param process
     *            a Java process
     * @return PID of the provided Java process
     */
    @Deprecated
    public static int getPid(Process process) {
        // The long process id is narrowed to int, so an id above Integer.MAX_VALUE comes out
        // wrong. getPidLong keeps the full value.
        return (int)APIFactory.getPid(process);
    }


    /**
     * Returns the process identifier of a Java process. Can be used to get a Vm object.
     * Mostly used to attach to a Java process via the Monitoring API without runnning as
     * the same user.
     * 
     * @param process
     *            a Java process
     * @return process identifier of the provided Java process
     * 
     */
    public static long getPidLong(Process process) {
        // Same lookup as getPid, without the narrowing cast.
        return APIFactory.getPid(process);
    }


    /**
     * Cleans shared resources of the given cluster instance that belong 
     * to (virtual) machines in this instance that have been shut down, e.g.
     * due to a crash of one or all JVMs on the current cluster instance.
     * This is a safe means to clean up after for example a severe JVM or
     * host crash, i.e. after a cleanup the instance can be be re-started
     * on the same resources.
     *
     * @param instanceId
     *            the identifier for the instance
     * 
     */
    public static void cleanSharedResources(int instanceId) {
        // Meant to run after the instance's VMs have shut down, so the instance can be restarted
        // on the same resources.
        APIFactory.cleanSharedResources(instanceId);
    }
}
