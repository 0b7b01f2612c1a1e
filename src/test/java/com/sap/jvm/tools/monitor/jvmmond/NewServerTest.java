package com.sap.jvm.tools.monitor.jvmmond;

import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.jvmmon.JvmmondNewClient;
import com.sap.jvm.inspector.jvmmon.JvmmondUtils;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.HostConnection;

import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;

import org.junit.Test;

/**
 * jvmmond over loopback, as JvmMonD starts it: handshake and password check of its packet
 * protocol, the local VMs it serves to a jvmmon2 client over each protocol, and registries that a
 * silent client does not hold up.
 */
public class NewServerTest {

	private static int freePort() throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	@Test(timeout = 30000)
	public void clientHandshakesAndAuthenticates() throws Exception {
		int port = freePort();
		NewServer.start(port, "secret");

		JvmmondNewClient client = new JvmmondNewClient("127.0.0.1", port);
		assertTrue(client.isNewServer());
		assertTrue(client.needsPassword());
		assertTrue(client.authenticate("secret"));
	}

	/** A client that connects to a registry port and sends nothing does not stop the next one. */
	@Test(timeout = 30000)
	public void silentClientHoldsUpNoRegistry() throws Exception {
		int mixedPort = RMIServer.start(freePort(), null, true, null);
		int utilsPort = freePort();
		JvmmondUtils.createRegistry(utilsPort, socket -> { });
		for (int port : new int[] { mixedPort, utilsPort }) {
			try (Socket silent = new Socket("localhost", port)) {
				LocateRegistry.getRegistry("localhost", port).list();
			}
		}
	}

	@Test(timeout = 60000)
	public void servesTheLocalVmsOverEachProtocol() throws Exception {
		int packetPort = freePort();
		NewServer.start(packetPort, null);
		int rmiPort = RMIServer.start(freePort(), null, false, null);
		try (TestJvm jvm = new TestJvm()) {
			for (int port : new int[] { packetPort, rmiPort }) {
				boolean listed = false;
				for (MonitoredVm vm : new HostConnection("localhost", port).getVms()) {
					listed |= vm.getBoard().getPid() == jvm.pid() && TestJvm.class.getName().equals(vm.getBoard().getMainClass());
				}
				assertTrue("not served on port " + port, listed);
			}
		}
	}
}
