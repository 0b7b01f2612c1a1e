/*
 * Implements VmInternals on the client side and travels to the caller by serialization. Each call
 * is forwarded to an exported RemoteVmInternals stub. RMI failures are turned into unchecked
 * exceptions, so callers of the local interface need not handle RemoteException.
 */
package com.sap.jvm.impl.internals;

import com.sap.jvm.internals.RemoteVmInternals;
import com.sap.jvm.internals.VmInternals;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Implementation of {@link VmInternals}.
 */
final class VmInternalsRemoteDelegateImpl 
        implements VmInternals, Serializable {

    /**
     * Serial version uid.
     */
    private static final long serialVersionUID = 2072741186907505792L;

    private final RemoteVmInternals remoteVmInternals;

    /**
     * Constructor.
     *
     * @param remoteVmInternals a remote interface which this instance is based
     *        on
     */
    public VmInternalsRemoteDelegateImpl(
            final RemoteVmInternals remoteVmInternals) {

        this.remoteVmInternals = remoteVmInternals;
    }

    @Override
    public Properties getVirtualizationInfo() {

        try {
            return remoteVmInternals.getVirtualizationInfo();
        }
        catch (RemoteException re) {
            // Callers see an IllegalStateException whose cause is the original RemoteException
            // when the remote side cannot be reached or fails.
            throw new IllegalStateException("VmInternals not available",
                    re);
        }
    }

}
