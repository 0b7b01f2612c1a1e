package com.sap.jvm.inspector.debugging;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Interface for debugging backends.
 * 
 * Implementations are looked up via the ServiceLoader mechanism (META-INF/services/com.sap.jvm.inspector.debugging.DebuggingBackendService).
 */
public interface DebuggingBackendService {
	
	/**
	 * Start a backend Server that communicates with Tools like Eclipse.
	 * 
	 * @param serverSocket the socket to listen for incoming backend connections.
	 * @param debuggingSocketName the name of the debugging socket.
	 * @param num_accepts the number of incoming connections to accept; a value of 0 specifies an unlimited number.
	 * @param block should this call block until the intended number of connections are established?
	 * @param callerHasDebuggingPermission whether the caller is permitted to debug.
	 * @throws IOException if a socket error occurred.
	 */
	public void startBackend(ServerSocket serverSocket, String debuggingSocketName, int num_accepts, boolean block, 
			boolean callerHasDebuggingPermission) 
			throws IOException;

}
