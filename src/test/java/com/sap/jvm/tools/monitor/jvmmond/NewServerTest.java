package com.sap.jvm.tools.monitor.jvmmond;

import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.jvmmon.JvmmondNewClient;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * jvmmond's packet protocol over loopback, as JvmMonD starts it: handshake and password check.
 * (The board query needs the cluster natives, which have no stand-in yet.)
 */
public class NewServerTest {

	@Test(timeout = 30000)
	public void clientHandshakesAndAuthenticates() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		NewServer.start(port, "secret");

		JvmmondNewClient client = new JvmmondNewClient("127.0.0.1", port);
		assertTrue(client.isNewServer());
		assertTrue(client.needsPassword());
		assertTrue(client.authenticate("secret"));
	}
}
