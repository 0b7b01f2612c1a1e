/*
 * Resolves a process id to a VmSpec over RMI and wraps a local VmInternalsImpl in a remote object
 * exported for that VM. It then hands the caller a serializable delegate that forwards calls back
 * through that object. The socket factories given here are kept so that each per-VM remote object
 * is exported with the same factories as this provider.
 */
package com.sap.jvm.impl.internals;

import com.sap.jvm.internals.RemoteInternalsProvider;
import com.sap.jvm.internals.RemoteVmInternals;
import com.sap.jvm.internals.VmInternals;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implementation of {@link RemoteInternalsProvider}.
 */
public class RemoteInternalsProviderImpl
        extends UnicastRemoteObject implements
        RemoteInternalsProvider {

    private static final long serialVersionUID = 1L;

    private final RMIClientSocketFactory csf;
    private final RMIServerSocketFactory ssf;

    /**
     * Constructor.
     *
     * @param csf client socket factory.
     * @param ssf server socket factory
     * @throws RemoteException if an error occurs
     */
    public RemoteInternalsProviderImpl(final RMIClientSocketFactory csf, 
            final RMIServerSocketFactory ssf) throws RemoteException {

        // Port 0 lets RMI choose an anonymous port for this exported object.
        super(0, csf, ssf);

        this.csf = csf;
        this.ssf = ssf;
    }

    @Override
    public VmInternals getVmInternalsByProcessId(int processId) 
            throws RemoteException {

        final VmSpec vmId = VmSpec.getVmSpecByProcessId(processId);
        // Unlike the local provider, a missing VM is reported as a RemoteException carrying the
        // pid rather than as null.
        if (vmId == null) {
            throw new RemoteException("No Vm handle found for process id "
                    + processId);
        }

        final RemoteVmInternals impl = 
                new RemoteVmInternalsImpl(new VmInternalsImpl(vmId), csf, ssf);

        return new VmInternalsRemoteDelegateImpl(impl);
    }
    
}
