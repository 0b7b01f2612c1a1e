/*
 * Exposes cluster queries over RMI, and every lookup goes to the static Cluster methods. Each
 * local Vm found is wrapped in a RemoteVmImpl that uses the same socket factories as this object.
 * The reverse methods wrap RemoteVm references back into local VmImpl objects; an empty array maps
 * to an empty array.
 */
package com.sap.jvm.impl.monitor.remoteCluster;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.Vm;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implementation of the remote interface {@link RemoteCluster}
 */
public class RemoteClusterImpl extends UnicastRemoteObject implements
        RemoteCluster {
    private static final long serialVersionUID = -8403518818925056971L;

    /**
     * Kept so that every RemoteVmImpl created here uses the same client and server socket
     * factories as this object.
     */
    private RMIClientSocketFactory csf;
    private RMIServerSocketFactory ssf;

    /**
     * Leaves csf and ssf null, and those nulls are what getVm and getVms hand to each
     * RemoteVmImpl.
     */
    public RemoteClusterImpl() throws RemoteException {
    }

    public RemoteClusterImpl (RMIClientSocketFactory csf, 
        RMIServerSocketFactory ssf) throws RemoteException {
        super(0, csf, ssf);
        this.csf = csf;
        this.ssf = ssf;
    }    
    
    @Override
    public ClusterInfo[] getClusterInfo() {
        return Cluster.getClusterInfo();
    }

    @Override
    public RemoteVm getVm(int processId) throws RemoteException {
        Vm vm = Cluster.getVm(processId);
        // A process id with no matching Vm gives null instead of a wrapper.
        return (vm != null) ? new RemoteVmImpl(vm, csf, ssf) : null;
    }

    @Override
    public RemoteVm[] getVms(int instanceId) throws RemoteException {
        Vm[] vms = Cluster.getVms(instanceId);
        RemoteVm[] remoteVms = new RemoteVm[vms.length];
        for (int i = 0; i < vms.length; i++) {
            remoteVms[i] = new RemoteVmImpl(vms[i], csf, ssf);
        }
        return remoteVms;        
    }

    @Override
    public Vm getVm(RemoteVm vm) {
        // A null RemoteVm gives null; any other is wrapped without being checked here.
        return (vm != null) ? new VmImpl(vm) : null;
    }

    @Override
    public Vm[] getVms(RemoteVm[] vms) {
        Vm[] localVms = new Vm[vms.length];
        for (int i = 0; i < vms.length; i++) {
            localVms[i] = new VmImpl(vms[i]);
        }
        return localVms;
    }
}
