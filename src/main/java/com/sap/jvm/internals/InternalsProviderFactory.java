package com.sap.jvm.internals;

import com.sap.jvm.impl.internals.InternalsProviderImpl;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Hands out the internals provider of this host. No remote provider is made here: jvmmond binds
 * its own.
 */
public final class InternalsProviderFactory
{

    /**
     * @return the internals provider of the VMs on this host
     */
    public static final synchronized InternalsProvider getInternalsProvider()
    {
        return InternalsProviderImpl.get();
    }

    
    /**
     * @param clientFactory
     *          the factory for creating client sockets
     * @param serverFactory
     *          the factory for creating server sockets
     * @return always <code>null</code>; no remote internals provider is available.
     * 
     * @throws RemoteException
     *              declared for callers; not thrown here
     */
    public static final RemoteInternalsProvider getRemoteInternalsProvider(
            RMIClientSocketFactory clientFactory,
            RMIServerSocketFactory serverFactory)
        throws RemoteException
    {
        // The socket factories are ignored and no remote object is created.
        return null;
    }

    
}
