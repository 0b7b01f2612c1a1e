package com.sap.jvm.internals;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Both factory methods always return null, so callers must handle the case where no provider is
 * returned.
 */
public final class InternalsProviderFactory
{

    /**
     * @return always <code>null</code>; no internals provider is available.
     */
    public static final synchronized InternalsProvider getInternalsProvider()
    {
        return null;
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
