package com.sap.jvm.profiling.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.jvm.inspector.filesocket.adapter.Socket2SocketAdapter;
import com.sap.jvm.inspector.filesocket.adapter.SocketAdapterImpl;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A profiling connection through jvmmond over loopback: the client looks up
 * "RemoteProfilingConnection" in the daemon's RMI registry, asks for a port, connects to it, and
 * the daemon relays the bytes both ways with Socket2SocketAdapter (as RemoteFileSocketConnectionImpl
 * does; here a TCP socket plays the VM's file socket, which needs the vendor JVM).
 */
public class SocketConnectionImplJvmmondTest {

	/**
	 * Shared by both tests: set once in startDaemon and released in stopDaemon.
	 */
	private static Registry registry;
	private static int registryPort;
	private static ServerSocket vmServer;
	private static Daemon daemon;

	/** The daemon's side: forwards a fresh client port to the "VM"'s socket. */
	static final class Daemon extends UnicastRemoteObject implements RemoteFileSocketConnection {
		private static final long serialVersionUID = 1L;

		Daemon() throws RemoteException {
			super(0);
		}

		/**
		 * A non-positive pid returns -1 without opening any socket. Otherwise the VM side is
		 * connected first, so the test's later vmServer.accept() returns that socket from the
		 * backlog.
		 */
		public int createFileSocketConnection(int pid, int timeoutMs) throws RemoteException {
			if (pid <= 0) {
				return -1;
			}
			try {
				final Socket vmSocket = new Socket("127.0.0.1", vmServer.getLocalPort());
				// Port 0 lets the OS choose, and that number is what the client is told to connect
				// to.
				final ServerSocket server = new ServerSocket(0);
				new Thread() {
					@Override
					public void run() {
						try {
							// Only one client is ever accepted, and the listener is closed right
							// after, so the returned port serves a single connection.
							Socket client = server.accept();
							server.close();
							// Each adapter copies one direction, VM to client here and client to
							// VM on the next line. Both are needed for the test's write and its
							// reply.
							new Socket2SocketAdapter(new SocketAdapterImpl(vmSocket), new SocketAdapterImpl(client)).start();
							new Socket2SocketAdapter(new SocketAdapterImpl(client), new SocketAdapterImpl(vmSocket)).start();
						} catch (IOException e) {
							/* the test fails on the client side */
						}
					}
				}.start();
				return server.getLocalPort();
			} catch (IOException e) {
				// The same -1 as for a bad pid, so every daemon-side failure looks alike to the
				// client.
				return -1;
			}
		}
	}

	@BeforeClass
	public static void startDaemon() throws Exception {
		// The probe socket is closed before createRegistry so the registry can bind the port it
		// reported.
		try (ServerSocket probe = new ServerSocket(0)) {
			registryPort = probe.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(registryPort);
		vmServer = new ServerSocket(0);
		daemon = new Daemon();
		registry.rebind("RemoteProfilingConnection", daemon);
	}

	@AfterClass
	public static void stopDaemon() throws Exception {
		UnicastRemoteObject.unexportObject(daemon, true);
		UnicastRemoteObject.unexportObject(registry, true);
		vmServer.close();
	}

	@Test
	public void bytesTravelBothWaysThroughTheDaemon() throws Exception {
		// Any positive pid makes the Daemon forward, and registryPort points the client at the
		// registry bound above.
		SocketAdapter connection = SocketConnectionImpl.createJvmmondSocketConnection("127.0.0.1", 4711, registryPort);
		// Returns the socket the Daemon opened during the call above. It is the VM's view of the
		// relayed stream.
		try (Socket vm = vmServer.accept()) {
			// A lost byte then fails the read after ten seconds instead of hanging the build.
			vm.setSoTimeout(10000);
			OutputStream toVm = connection.getOutputStream();
			toVm.write(new byte[] { 1, 2, 3 });
			toVm.flush();
			InputStream atVm = vm.getInputStream();
			assertEquals(1, atVm.read());
			assertEquals(2, atVm.read());
			assertEquals(3, atVm.read());

			vm.getOutputStream().write(42);
			vm.getOutputStream().flush();
			// The single byte travels back through the second adapter, from VM to client.
			assertEquals(42, connection.getInputStream().read());
		} finally {
			connection.close();
		}
	}

	@Test
	public void negativePortFromDaemonIsAnIOException() throws Exception {
		try {
			// Any non-positive pid makes the Daemon return -1, which the client must turn into an
			// IOException with exactly the message checked below.
			SocketConnectionImpl.createJvmmondSocketConnection("127.0.0.1", -5, registryPort);
			fail("expected IOException");
		} catch (IOException expected) {
			assertEquals("is jvmmond still running ?", expected.getMessage());
		}
	}
}
