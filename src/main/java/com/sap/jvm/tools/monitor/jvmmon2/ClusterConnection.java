/*
 * Names one monitored VM, or a group of them, on a HostConnection, either by process id or by
 * instance number plus cluster index. It matches that target against the host's current VM list on
 * every call and caches no result. The constructor chosen fixes the mode: getVm finds a single VM,
 * getVms returns the whole instance in cluster mode, and getSelectedVms returns the whole instance
 * only when the index is negative.
 */
package com.sap.jvm.tools.monitor.jvmmon2;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;

import java.util.ArrayList;

public class ClusterConnection {
    
    private HostConnection connection;
    private int id;
    private int index;
    private boolean isCluster;
    
    /**
     * Pid mode: id holds the process id and index stays -1, which getVm ignores.
     */
    public ClusterConnection(HostConnection connection, int pid) {
        this.connection = connection;
        this.id = pid;
        this.index = -1;
        this.isCluster = false;
    }
    
    /**
     * Cluster mode: id holds the instance number, and a negative index lets getSelectedVms select
     * every VM of that instance.
     */
    public ClusterConnection(HostConnection connection, int instanceNo, int index) {
        this.connection = connection;
        this.id = instanceNo;
        this.index = index;
        this.isCluster = true;
    }
    
    /**
     * Returns the first VM whose board matches, or null if none does; in cluster mode both the
     * cluster index and the instance number must match.
     */
    public MonitoredVm getVm() {
        if (isCluster) {
            for (MonitoredVm vm: connection.getVms()) {
                if ( (vm.getBoard().getClusterIndex() == index) && (vm.getBoard().getInstanceNr() == id) )
                    return vm;
            }
        } else {
            for (MonitoredVm vm: connection.getVms()) {
                if (vm.getBoard().getPid() == id)
                    return vm;
            }
        }
        return null;
    }
    
    /**
     * In cluster mode, index is ignored and every VM with the instance number is collected.
     * Otherwise getVm's result is wrapped in an array of length 0 or 1, never null.
     */
    public MonitoredVm [] getVms() {
        if (isCluster) {
            ArrayList<MonitoredVm> result = new ArrayList<MonitoredVm>();
            for (MonitoredVm vm: connection.getVms()) {
                if (vm.getBoard().getInstanceNr() == id)
                    result.add(vm);
            }
            return result.toArray(new MonitoredVm[ result.size()]);
        } else {
            MonitoredVm [] result = null;
            MonitoredVm vm = getVm();
            if (vm == null)
                result =  new MonitoredVm[0];
            else 
                result = new MonitoredVm[] { vm };           
            return result;
        }
    }

    
    public MonitoredVm [] getSelectedVms() {
        // Only a cluster connection with a negative index, for example -1, widens the selection to
        // the whole instance. Every other case falls back to the single match from getVm.
        if (isCluster && index < 0 ) {
            ArrayList<MonitoredVm> result = new ArrayList<MonitoredVm>();
            for (MonitoredVm vm: connection.getVms()) {
                if (vm.getBoard().getInstanceNr() == id)
                    result.add(vm);
            }
            return result.toArray(new MonitoredVm[ result.size()]);
        } else {
            MonitoredVm [] result = null;
            MonitoredVm vm = getVm();
            if (vm == null)
                result =  new MonitoredVm[0];
            else 
                result = new MonitoredVm[] { vm };           
            return result;
        }
    }
        
    public boolean isCluster() {
        return isCluster;
    }
    
    public int getType() {
        return -1;
    }
    
    public int getId() {
        return id;
    }
    
    public int getIndex() {
        return index;
    }
    
    public HostConnection getHostConnection() {
        return connection;
    }

}
