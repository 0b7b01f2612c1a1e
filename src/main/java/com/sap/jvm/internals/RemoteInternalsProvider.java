/*
 * RMI counterpart of InternalsProvider: the same single lookup by process id, except that each
 * call may throw RemoteException.
 */
package com.sap.jvm.internals;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Gives, over RMI, the {@link VmInternals} of a VM on the remote host.
 */
public interface RemoteInternalsProvider extends Remote {
    VmInternals getVmInternalsByProcessId(int processId) throws RemoteException;
}
