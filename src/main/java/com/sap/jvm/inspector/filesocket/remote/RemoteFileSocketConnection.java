package com.sap.jvm.inspector.filesocket.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote (RMI) service that opens a file socket connection to a local VM on the server host and
 * forwards it to a server socket, whose port it returns. Clients look it up under
 * "RemoteProfilingConnection".
 */
public interface RemoteFileSocketConnection extends Remote {

	/**
	 * @param pid the process id of the VM to connect to
	 * @param timeoutMs how long to wait for the connection
	 * @return the port of the server socket that carries the connection
	 */
	int createFileSocketConnection(int pid, int timeoutMs) throws RemoteException;
}
