/*
 * Serializable RMI client socket factory. Each new socket looks up the token stored for its host
 * and the fixed registry port, and JvmmondSocket uses that token to answer the server's challenge
 * right after connecting.
 */
package com.sap.jvm.impl.monitor.transport;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class JvmmondClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = -5573689050992708756L;
	private final int regPort;

	public JvmmondClientSocketFactory(int regPort) {
		this.regPort = regPort;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// A null token gives a plain connected socket with no authentication exchange.
		return new JvmmondSocket(host, port, JvmmondSocketTools.lookupPasswordToken(host, regPort));
	}

	@Override
	public int hashCode() {
		return regPort;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && this.getClass() == obj.getClass()
				&& (this.regPort == ((JvmmondClientSocketFactory) obj).regPort);
	}
}
