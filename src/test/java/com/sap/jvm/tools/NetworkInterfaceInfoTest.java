/*
 * Runs NetworkInterfaceInfo's main with -name and the loopback interface's name while System.out
 * is redirected into a byte buffer, then checks the report's first line (display name, then the
 * name in parentheses), its loopback and up lines and the line with the loopback host address.
 */
package com.sap.jvm.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.Test;

/**
 * NetworkInterfaceInfo -name on the loopback interface prints its name, its properties, among
 * them whether it is up, and its addresses.
 */
public class NetworkInterfaceInfoTest {

	@Test
	public void printsInterfaceByName() throws Exception {
		NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-8 here matches the charset the buffer is decoded with afterwards, and the finally
		// restores the real System.out even when main throws, so later tests print normally again.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			NetworkInterfaceInfo.main(new String[] { "-name", loopback.getName() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		assertTrue(report, report.startsWith(loopback.getDisplayName() + " (" + loopback.getName() + ")\n"));
		assertTrue(report, report.contains("\nloopback: true\n"));
		assertTrue(report, report.contains("\nup: " + loopback.isUp() + "\n"));
		assertTrue(report, report.contains("    host adddress: " + InetAddress.getLoopbackAddress().getHostAddress() + "\n"));
	}
}
