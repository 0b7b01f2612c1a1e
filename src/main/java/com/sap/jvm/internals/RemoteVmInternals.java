/*
 * Mirrors the one method of VmInternals as an RMI call, so each call may throw RemoteException.
 */
package com.sap.jvm.internals;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The remote (RMI) form of {@link VmInternals}.
 */
public interface RemoteVmInternals extends Remote {
    Properties getVirtualizationInfo() throws RemoteException;
}
