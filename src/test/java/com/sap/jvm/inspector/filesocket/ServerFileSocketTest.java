/*
 * Binds a server file socket in a directory that doesn't exist yet, which must throw an
 * IOException, then creates the directory and binds a fresh socket to the same address. A failed
 * bind must leave nothing behind that blocks a later bind of that name.
 */
package com.sap.jvm.inspector.filesocket;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A server file socket whose directory doesn't exist yet fails to bind; once the directory is
 * there, the same identifier binds.
 */
public class ServerFileSocketTest {

	@Test
	public void bindWorksAgainAfterAFailedBind() throws Exception {
		File dir = new File(Files.createTempDirectory("fs").toFile(), "later");
		FileSocketAddress address = new FileSocketAddress(new File(dir, "s").getPath());
		try (ServerFileSocket first = new ServerFileSocket()) {
			first.bind(address);
			fail("bound in a missing directory");
		} catch (IOException expected) {
			// the directory is missing
		}
		// mkdir must return true, which proves the directory really was absent during the first
		// bind.
		assertTrue(dir.mkdir());
		try (ServerFileSocket second = new ServerFileSocket()) {
			second.bind(address);
			assertTrue(second.isBound());
		}
	}
}
