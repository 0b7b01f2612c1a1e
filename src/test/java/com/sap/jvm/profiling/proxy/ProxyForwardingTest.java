/*
 * Runs LatencyJdwpProxy and DebuggingProfilingProxy on loopback. Before each test, startVm opens a
 * fresh fake VM: a ServerSocket whose single connection serveVm handles on a daemon thread. That
 * thread does the JDWP handshake, sends the scripted opening packets, then answers each
 * non-profiling packet. packet builds JDWP packets with an 11-byte header, and readPacket reads
 * one back whole, length field included, so the two can be compared byte for byte. Proxies are
 * started on their own daemon threads, and timeouts keep a stuck exchange from hanging the build.
 */
package com.sap.jvm.profiling.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;

/**
 * The JDWP proxies on loopback, between a debugger (and a profiler) and a VM that speaks the
 * vendor VM's profiling command set (0x80) on its debugging port. For the latency proxy the VM side
 * here answers the connection's version request, sends the profiling version 1.6.0 and one
 * profiling packet, then answers each forwarded command packet with an event and the reply. The
 * debugging/profiling proxy serves JDI and the remote controller with a JVM that runs the JDK's
 * JDWP agent and the profiling server stand-in's debugging port.
 */
public class ProxyForwardingTest {

	/**
	 * Exchanged unframed in both directions before any packet is sent.
	 */
	private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] FIRST_PROFILING_PACKET = packet(1, 0, 0x80, 2, new byte[] { 42 });
	/**
	 * packet arguments: id, flags, command set, command, data. The debugger's command carries id
	 * 7, which VERSION_REPLY echoes.
	 */
	private static final byte[] VERSION_COMMAND = packet(7, 0, 1, 1, new byte[0]);
	/**
	 * Command set 64 with command 100 is JDWP's Event.Composite.
	 */
	private static final byte[] EVENT = packet(99, 0, 64, 100, new byte[] { 2, 0, 0, 0, 0 });
	/**
	 * Flags 0x80 mark a JDWP reply, and the two zero bytes after the flags are its error code.
	 */
	private static final byte[] VERSION_REPLY = packet(7, 0x80, 0, 0, new byte[] { 'o', 'k' });

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaced before each test and closed after it. Closing makes the pending accept or read in
	 * serveVm throw IOException, which ends that thread.
	 */
	private ServerSocket vm;
	private Thread vmThread;

	@Before
	public void startVm() throws IOException {
		// Backlog 1 on the loopback address: the fake VM serves a single proxy connection.
		vm = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		vmThread = new Thread(this::serveVm, "fake VM");
		// A daemon thread, so a fake VM still blocked in accept or read never keeps the test JVM
		// alive.
		vmThread.setDaemon(true);
		vmThread.start();
	}

	@After
	public void stopVm() throws IOException {
		vm.close();
	}

	@Test(timeout = 30000)
	public void latencyProxyForwardsCommandsEventsAndReplies() throws Exception {
		// The port is only probed as free here; the proxy binds it later on its own thread.
		int port = freePort();
		Thread proxy = new Thread(() -> {
			try {
				new LatencyJdwpProxy(port, "127.0.0.1", vm.getLocalPort(), 1).start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "latency proxy");
		proxy.setDaemon(true);
		proxy.start();

		// connect retries until the proxy listens, and returns only after the proxy answers the
		// handshake.
		try (Socket debugger = connect(port)) {
			DataInputStream in = new DataInputStream(debugger.getInputStream());
			debugger.getOutputStream().write(VERSION_COMMAND);
			// The event must come first, before the reply, as the fake VM wrote them. The scripted
			// opening packets must not reach the debugger.
			assertArrayEquals(EVENT, readPacket(in));
			assertArrayEquals(VERSION_REPLY, readPacket(in));
		}
	}

	@Test(timeout = 60000)
	public void debuggingProfilingProxyServesDebuggerAndProfilerOverOneConnection() throws Exception {
		// The JDK agent's port, the profiling agent's port, and the proxy's two listening ports.
		int jdwp = freePort(), port = freePort(), debugPort = freePort(), profilingPort = freePort();
		// The parent of the directory or jar holding TestJvm's classes; the profiling agent jar is
		// expected there.
		File target = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		try (TestJvm jvm = new TestJvm("-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,quiet=y,address=127.0.0.1:" + jdwp,
				"-javaagent:" + new File(target, "profiling-server-agent.jar") + "=jdwp=" + port)) {
			// Waits until the agent inside the test JVM accepts connections on its port.
			while (!listens(port)) {
				Thread.sleep(100);
			}
			Thread proxy = new Thread(() -> {
				try {
					new DebuggingProfilingProxy(debugPort, profilingPort, "127.0.0.1", port).start();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}, "debugging/profiling proxy");
			proxy.setDaemon(true);
			proxy.start();

			// JDI's standard socket attaching connector.
			AttachingConnector jdi = Bootstrap.virtualMachineManager().attachingConnectors().stream()
					.filter(c -> c.name().equals("com.sun.jdi.SocketAttach")).findFirst().get();
			Map<String, Connector.Argument> args = jdi.defaultArguments();
			args.get("hostname").setValue("127.0.0.1");
			args.get("port").setValue(String.valueOf(debugPort));
			VirtualMachine vm = null;
			// Attach fails with IOException until the proxy thread has bound debugPort, so it is
			// retried every 100 ms.
			while (vm == null) {
				try {
					vm = jdi.attach(args);
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			// One loaded TestJvm class seen through the proxy shows JDWP commands reach the VM and
			// replies come back.
			assertEquals(1, vm.classesByName(TestJvm.class.getName()).size());
			RemoteController profiler = ControllerFactory.createRemoteController(new File(tmp.getRoot(), "session.prf").getPath(),
					tmp.newFolder("work").getPath(), tmp.newFolder("tmp"), true);
			profiler.connectDebugging("127.0.0.1", profilingPort);
			// Waits until profiling data has arrived over the second port while the debugger stays
			// attached.
			while (!profiler.getHeartBeatInfo().isDataReceived()) {
				Thread.sleep(20);
			}
			// Debugging must still work once the profiler shares the connection.
			assertTrue(vm.allThreads().stream().anyMatch(t -> t.name().equals("main")));
			profiler.disconnect(true);
			vm.dispose();
		}
	}

	@Test(timeout = 30000)
	public void debuggingProfilingProxyReportsPortsAlreadyInUse() throws Exception {
		// The test holds both ports open, so the proxy cannot bind either one.
		try (ServerSocket debugPort = new ServerSocket(0); ServerSocket profilingPort = new ServerSocket(0)) {
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			PrintStream oldErr = System.err;
			// Standard error is captured because the bind failure shows up there. The finally
			// block restores it whether start returns or throws.
			System.setErr(new PrintStream(err, true));
			try {
				new DebuggingProfilingProxy(debugPort.getLocalPort(), profilingPort.getLocalPort(), "127.0.0.1", vm.getLocalPort()).start();
			} finally {
				System.setErr(oldErr);
			}
			// The message shows the failure text that was captured if the check fails.
			assertTrue(err.toString(), err.toString().contains(BindException.class.getName()));
		}
	}

	private void serveVm() {
		try (Socket s = vm.accept()) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			// The proxy's handshake is read without being checked, then echoed.
			in.readFully(new byte[HANDSHAKE.length]);
			out.write(HANDSHAKE);
			// reply to the version request (id 'XXXX'): an int-length string naming the VM
			ByteArrayOutputStream description = new ByteArrayOutputStream();
			new DataOutputStream(description).writeInt(2);
			description.write(new byte[] { 'v', 'm' });
			byte[] reply = packet(0, 0x80, 0, 0, description.toByteArray());
			// Bytes 4 to 7 of a packet hold its id.
			System.arraycopy(new byte[] { 'X', 'X', 'X', 'X' }, 0, reply, 4, 4);
			out.write(reply);
			out.write(packet(0, 0, 0x80, 1, new byte[] { 0, 1, 0, 6, 0, 0 }));
			out.write(FIRST_PROFILING_PACKET);
			out.flush();
			// Runs until the socket closes. Byte 9 is the command set, so profiling-set packets
			// are read and ignored. Any other packet gets EVENT and then VERSION_REPLY, whatever
			// its id.
			while (true) {
				byte[] p = readPacket(in);
				if ((p[9] & 0xFF) != 0x80) {
					out.write(EVENT);
					out.write(VERSION_REPLY);
					out.flush();
				}
			}
		} catch (IOException e) {
			// closed by the test
		}
	}

	private static Socket connect(int port) throws Exception {
		// Up to 101 attempts 100 ms apart, about ten seconds, before the last ConnectException is
		// rethrown.
		for (int i = 0;; i++) {
			try {
				Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
				s.getOutputStream().write(HANDSHAKE);
				byte[] answer = new byte[HANDSHAKE.length];
				new DataInputStream(s.getInputStream()).readFully(answer);
				// The proxy must send the exact handshake back before any packet flows.
				assertArrayEquals(HANDSHAKE, answer);
				return s;
			} catch (ConnectException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static boolean listens(int port) throws IOException {
		// A successful connect, closed at once, shows something is listening.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (ConnectException e) {
			return false;
		}
	}

	private static int freePort() throws IOException {
		// The socket is closed on return, so the port is free for the caller, though not reserved.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static byte[] readPacket(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		// The length counts its own four bytes, so length - 4 bytes follow. For example, a 12-byte
		// packet has 8 more to read.
		int length = in.readInt();
		byte[] p = new byte[length];
		// The length is written back big-endian into bytes 0 to 3, so the array equals the bytes
		// as sent.
		p[0] = (byte) (length >>> 24);
		p[1] = (byte) (length >>> 16);
		p[2] = (byte) (length >>> 8);
		p[3] = (byte) length;
		in.readFully(p, 4, length - 4);
		return p;
	}

	private static byte[] packet(int id, int flags, int set, int command, byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// 11 = 4 for the length, 4 for the id, and 1 each for flags, set and command. A
			// one-byte payload makes 12.
			out.writeInt(11 + data.length);
			out.writeInt(id);
			out.writeByte(flags);
			out.writeByte(set);
			out.writeByte(command);
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
