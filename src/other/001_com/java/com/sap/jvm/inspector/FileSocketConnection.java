package com.sap.jvm.inspector;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

/**
 * Represents a connection to the VM's profiling server when running on Windows, using Windows 
 * Domain Socket emulation.  
 * 
 *
 * @deprecated See deprecation information for packages com.sap.jvm.inspector.filesocket and com.sap.jvm.inspector.socket
 * (and their sub-packages) for details.
 */
@Deprecated
public class FileSocketConnection
{
	/**
	 * Creates a connection to the fsa socket specified by the given path.<br>
	 * 
	 * Example:<br>
	 * <table border="1"><tr><td>
	 * <pre>
		SocketAdapter socket = FileSocketConnection.createFileSocketConnection(pathToSocket, timeoutInMilliseconds);
	   </pre>
	   </td></tr></table>
	 * 
	 * @param pathToSocket Represents a path to a socket file in the file system.
	 * @param timeoutInMilliseconds The connect timeout in milliseconds.
	 * @return SocketAdapter for communication over named pipe.
	 * @throws IOException, If pipe is not present or connect attempt failed.
	 */
	public static SocketAdapter createFileSocketConnection(String pathToSocket, int timeoutInMilliseconds) throws IOException {
		
		// Delegates to the same-named class in the filesocket package. Here the simple name
		// resolves to this class, so the fully qualified name is required.
		return com.sap.jvm.inspector.filesocket.FileSocketConnection.connectToSocket(pathToSocket, timeoutInMilliseconds);	
	}
}
