/*
 * Each test starts a TestJvm in try-with-resources, so the child JVM is closed when the test ends,
 * and finds it by pid. One test checks the listed board against this test's own working directory
 * and VM version, one gives a console a ClusterConnection for that pid, and one starts a NewServer
 * on a free port and runs JvmMon.main locally and then through that port, capturing System.out.
 */
package com.sap.jvm.tools.monitor.jvmmon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.command.FlightrecorderCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.RetrieveGcHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmond.NewServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * jvmmon2's list of the local VMs (its console and GUI read it) holds a JVM that the test started,
 * which its commands ask for their operations.
 */
public class HostConnectionTest {

	@Test(timeout = 60000)
	public void listsAStartedJvm() throws Exception {
		try (TestJvm jvm = new TestJvm()) {
			MonitoredVm vm = null;
			for (MonitoredVm candidate : new HostConnection(null, -1).getVms()) {
				// Keeps the last candidate whose pid matches; if none matches, vm stays null and
				// assertNotNull fails.
				vm = candidate.getBoard().getPid() == jvm.pid() ? candidate : vm;
			}
			assertNotNull(vm);
			BoardWrapper board = vm.getBoard();
			assertEquals(TestJvm.class.getName(), board.getMainClass());
			assertEquals(TestJvm.class.getName() + " ready", board.getJavaArgumentLine());
			// Only the first VM argument is checked, so more may follow it.
			assertEquals("-Xmx16m", board.getVmArguments()[0]);
			assertEquals(System.getProperty("user.dir"), board.getWorkingDirectory());
			assertEquals(System.getProperty("java.vm.version"), board.getVmVersion());
		}
	}

	/** A command counts as supported only when the selected JVM offers its operation. */
	@Test(timeout = 60000)
	public void commandSupportFollowsTheSelectedJvm() throws Exception {
		try (TestJvm jvm = new TestJvm()) {
			JvmMonConsole console = new JvmMonConsole();
			// The connection has to be set before isSupported is asked, because each command asks
			// the console's connection about the JVM chosen by this pid.
			console.setClusterConnection(new ClusterConnection(new HostConnection(null, -1), jvm.pid()));
			assertTrue(new FlightrecorderCommand(console).isSupported());
			assertFalse(new RetrieveGcHistoryCommand(console).isSupported());
		}
	}

	/**
	 * The console prints a JVM's thread dump, system properties and memory figures (after a GC, with one code heap),
	 * locally and through jvmmond's packet protocol.
	 */
	@Test(timeout = 60000)
	public void consolePrintsStackTraceAndProperties() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		NewServer.start(port, null);
		try (TestJvm jvm = new TestJvm("-XX:-SegmentedCodeCache")) {
			// The empty prefix runs locally; the other ends in a space so it joins the next
			// tokens, giving for port 5000 and pid 42 the tokens -hostname localhost -port 5000
			// -pid 42 -c commands.
			for (String host : new String[] { "", "-hostname localhost -port " + port + " " }) {
				String[] args = (host + "-pid " + jvm.pid() + " -c commands").split(" ");
				// The placeholder is swapped in after splitting because the semicolon-separated
				// command list holds spaces that split would break apart.
				args[args.length - 1] = "print stacktrace;print system properties;force gc;print vm memory information";
				PrintStream old = System.out;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				System.setOut(new PrintStream(out, true));
				try {
					JvmMon.main(args);
				} finally {
					System.setOut(old);
				}
				assertTrue(host + out, out.toString().contains("at " + TestJvm.class.getName() + ".main("));
				assertTrue(host + out, out.toString().contains("sun.java.command=" + TestJvm.class.getName()));
				for (String figure : new String[] { "used metaspace", "compressed class space maximum size",
						"compressed class space committed size at the end of last gc", "committed code cache" }) {
					// The lookahead rejects 0.00, so a line such as committed code cache:   12.50
					// MB matches but one showing 0.00 MB does not.
					assertTrue(host + out, out.toString().matches("(?s).*" + figure + ": +(?!0\\.00)\\d+\\.\\d\\d MB.*"));
				}
			}
		}
	}
}
