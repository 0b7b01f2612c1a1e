package com.sap.jvm.inspector.debugging;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface definition for a remote debugging provider, reachable via RMI under {@link #rmiName}.
 */
public interface RemoteDebuggingBackendProvider extends Remote {
	/**
	 * Interface fields are implicitly public static final. Server and client must look up the same
	 * name.
	 */
	public final static String rmiName = "RemoteDebuggingProvider";
	
	/**
	 * Start a debugging backend.
	 * 
	 * @return Integer value on success, return value is the PID of the debugging backend.
	 * @throws RemoteException if the remote call failed.
	 */
	public int createDebuggingBackend(final String debuggingSocketName, final int num_accepts, final boolean force)
			throws RemoteException;
}
