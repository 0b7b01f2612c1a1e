/*
 * Creates RMI client sockets that authenticate with the token registered for the target host and
 * the registry port given at construction, using JvmmondSocketTools and JvmmondSocket.
 */
package com.sap.jvm.impl.monitor.remoteCluster.secure;

import com.sap.jvm.impl.monitor.transport.JvmmondSocket;
import com.sap.jvm.impl.monitor.transport.JvmmondSocketTools;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class XorClientSocketFactory implements RMIClientSocketFactory, Serializable {
	private static final long serialVersionUID = -5573689050992708756L;

	private final int regPort;

	public XorClientSocketFactory(int regPort) {
		this.regPort = regPort;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		String token = JvmmondSocketTools.lookupPasswordToken(host, regPort);
		return new JvmmondSocket(host, port, token);
	}

	@Override
	public int hashCode() {
		// Equality and hash depend only on regPort, so factories for the same registry port are
		// interchangeable for RMI.
		return regPort;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && this.getClass() == obj.getClass()
				&& (this.regPort == ((XorClientSocketFactory) obj).regPort);
	}

}
