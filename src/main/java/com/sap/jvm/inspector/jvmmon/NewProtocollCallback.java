/*
 * Declares one method, which receives the accepted socket of a connection that uses the new
 * protocol.
 */
package com.sap.jvm.inspector.jvmmon;

import java.net.Socket;

/**
 * Told about each connection to the jvmmond registry port whose client opened with the jvmmond
 * handshake instead of RMI; the callback takes over the socket.
 */
public interface NewProtocollCallback {

	void newProtocolDetected(Socket socket);
}
