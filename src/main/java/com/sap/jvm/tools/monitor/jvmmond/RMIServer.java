package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.impl.RemoteDebuggingBackendProviderImpl;
import com.sap.jvm.impl.RemoteFileSocketConnectionImpl;
import com.sap.jvm.impl.internals.RemoteInternalsProviderImpl;
import com.sap.jvm.impl.monitor.remoteCluster.RemoteClusterImpl;
import com.sap.jvm.impl.monitor.transport.JvmmondClientSocketFactory;
import com.sap.jvm.impl.monitor.transport.JvmmondServerSocketFactory;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProviderImpl;
import com.sap.jvm.monitor.vm.PortRange;

import java.io.IOException;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Implements an RMI server that creates Jvmmond server sockets and RMI servers for RMI functionality
 * and handles all the authentication magic using RMI sockets.
 */
public class RMIServer {
	
	public static int start(int port, final String password, boolean startNewServer, PortRange pr) throws IOException {
		// With a password set, the local-only mode of the socket factories is turned on.
		boolean enforceLocal = password != null;
		// First create the registry
		JvmmondServerSocketFactory regFac = (enforceLocal || startNewServer || (port == 0)) ?
				new JvmmondServerSocketFactory(null, enforceLocal, startNewServer ? new JvmmondServerSocketFactory.NewProtocolHandlerStarter() {
					@Override
					public void start(Socket socket) throws IOException {
						NewServer ns = new NewServer(password, socket);
						// Sockets arriving here go straight to handlerLoop with no handshake step.
						new Thread(() -> ns.handlerLoop()).start();
					} } : null, pr)
				: null;
		Registry registry = LocateRegistry.createRegistry(port, null, regFac);
		if (port == 0) {
			// query the automatic port
			port = regFac.getLastPort();
		}
		// The server and client socket factories
		JvmmondClientSocketFactory csf = enforceLocal ? new JvmmondClientSocketFactory(port) : null;
		// Created only when a password is set or a port range must be respected; otherwise null is
		// passed to the remote objects.
		JvmmondServerSocketFactory ssf = (enforceLocal || (pr != null)) ? new JvmmondServerSocketFactory(password, password != null, /*protocolHandlerStarter*/ null, pr) : null;
		// Then create remote implementation classes and register them
		RemoteBoardProviderImpl impl = new RemoteBoardProviderImpl(csf, ssf);
		registry.rebind("RemoteBoardProvider", impl);
		// Both names are bound to the same object.
		registry.rebind("RemoteBoardProviderEx", impl);
		registry.rebind("RemoteCluster", new RemoteClusterImpl(csf, ssf));
		registry.rebind("RemoteInternalsProvider", new RemoteInternalsProviderImpl(csf, ssf));
		registry.rebind("RemoteProfilingConnection", new RemoteFileSocketConnectionImpl(csf, ssf));
		registry.rebind("RemoteDebuggingProvider", new RemoteDebuggingBackendProviderImpl(csf, ssf));
		// The actual port, which differs from the argument when 0 was passed.
		return port;
	}

}
