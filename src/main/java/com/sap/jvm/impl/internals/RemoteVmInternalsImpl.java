package com.sap.jvm.impl.internals;

import com.sap.jvm.internals.RemoteVmInternals;
import com.sap.jvm.internals.VmInternals;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * Implementation of {@link RemoteVmInternals}.
 */
final class RemoteVmInternalsImpl extends UnicastRemoteObject
        implements RemoteVmInternals {

    /**
     * Serial version uid.
     */
    private static final long serialVersionUID = -4412853783771069401L;

    /**
     * Calls run in this process against the wrapped instance. Remote callers reach it only through
     * the exported stub.
     */
    private final VmInternals vmInternals;

    /**
     * Constructor.
     *
     * @param vmInternals vm internals the call get forwarded to
     * @param csf client socket factory.
     * @param ssf server socket factory
     * @throws RemoteException if an error occurs
     */
    public RemoteVmInternalsImpl(final VmInternals vmInternals, 
            final RMIClientSocketFactory csf, 
            final RMIServerSocketFactory ssf) throws RemoteException {
        
        // The object is exported on an anonymous port with the given socket factories as soon as
        // it is constructed.
        super(0, csf, ssf);

        this.vmInternals = vmInternals;
    }

    @Override
    public Properties getVirtualizationInfo() throws RemoteException {
        // Properties is serializable, so a remote caller receives a copy and not a live view.
        return vmInternals.getVirtualizationInfo();
    }

}
