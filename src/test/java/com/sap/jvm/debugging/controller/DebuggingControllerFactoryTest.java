/*
 * Drives the backend's connection setup over an in-process pipe: a thread calls
 * DebuggingControllerFactory on the left side while the test plays the frontend on the right,
 * writing the handshake bytes and two version ints and reading the backend's reply. The second
 * test first makes the JDWP handshake with a real debuggee itself, then hands that socket to the
 * backend. It then checks that closing the frontend finishes the controller and frees the
 * debuggee.
 */
package com.sap.jvm.debugging.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.util.misc.PipedSocket;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The Swing debugger starts its backend in process on one side of a pipe and talks to it from
 * the other: the frontend sends the SAP JVM handshake with its version, the backend answers with
 * the handshake and its own version and starts serving packets. The Eclipse plug-in's launches do
 * the same with a debuggee whose JDWP handshake they have already made.
 */
public class DebuggingControllerFactoryTest {

	@Test(timeout = 20000)
	public void backendOnPipeAnswersHandshakeWithItsVersionAndStarts() throws Exception {
		PipedSocket pipe = new PipedSocket();
		AtomicReference<DebuggingController> controller = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// establishConnection blocks until the handshake completes, so it runs on its own thread
		// while the test supplies the frontend half; any Throwable is kept for the test thread to
		// rethrow.
		Thread backend = new Thread(() -> {
			try {
				controller.set(DebuggingControllerFactory.establishConnection(pipe.leftSide(), false));
			} catch (Throwable t) {
				failure.set(t);
			}
		}, "backend starter");
		backend.start();

		DataOutputStream out = new DataOutputStream(pipe.rightSide().getOutputStream());
		out.write(DebuggingController.SAPJVM_BACKEND);
		// Frontend version 0.2, written as two big-endian ints after the handshake bytes; the
		// controller must report the same values afterwards.
		out.writeInt(0);
		out.writeInt(2);
		out.flush();

		// Expected reply: the same handshake bytes, then the backend's major and minor version
		// ints.
		DataInputStream in = new DataInputStream(pipe.rightSide().getInputStream());
		byte[] handshake = new byte[DebuggingController.SAPJVM_BACKEND.length];
		in.readFully(handshake);
		assertArrayEquals(DebuggingController.SAPJVM_BACKEND, handshake);
		assertEquals(DebuggingController.MAJOR_BACKEND_VERSION, in.readInt());
		assertEquals(DebuggingController.MINOR_BACKEND_VERSION, in.readInt());

		// The starter thread must finish once the reply is out; a stored failure is rethrown as an
		// AssertionError so the test fails with its cause.
		backend.join();
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		assertNotNull(controller.get());
		assertEquals(0, controller.get().getMajorFrontendVersion());
		assertEquals(2, controller.get().getMinorFrontendVersion());
		assertFalse(controller.get().isFinished());
		// Stopped so the backend does not keep running after the test.
		controller.get().stop();
	}

	/** A debug target that disconnects closes its end of the pipe: the backend lets the debuggee go. */
	@Test(timeout = 60000)
	public void eclipseLaunchBackendReleasesTheDebuggeeWhenItsFrontendCloses() throws Exception {
		// suspend=y holds the debuggee until a debugger resumes it, and port 0 lets the agent pick
		// a free port, which it prints on startup.
		Process debuggee = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx32m",
				"-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0", "-cp",
				new File(Debuggee.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				Debuggee.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader output = new BufferedReader(new InputStreamReader(debuggee.getInputStream()));
			// The agent's first output line gives the chosen port; readLine blocks until it
			// appears.
			Matcher listening = Pattern.compile("Listening for transport dt_socket at address: (\\d+)").matcher(output.readLine());
			assertTrue(listening.matches());
			Socket vm = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(listening.group(1)));
			// The test makes the JDWP handshake itself: 14 ASCII bytes out, and the agent echoes
			// the same 14 bytes back.
			vm.getOutputStream().write("JDWP-Handshake".getBytes("US-ASCII"));
			new DataInputStream(vm.getInputStream()).readFully(new byte[14]);

			PipedSocket pipe = new PipedSocket();
			AtomicReference<DebuggingController> controller = new AtomicReference<>();
			Thread backend = new Thread(() -> {
				try {
					// The backend gets a debuggee socket whose handshake is already done, plus a
					// fresh temporary directory.
					controller.set(DebuggingControllerFactory.establishConnectionForEclipseLaunching(pipe.leftSide(),
							SocketAdapterFactory.getForSocket(vm), Files.createTempDirectory("debugging-session").toFile()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, "backend starter");
			backend.start();
			DataOutputStream out = new DataOutputStream(pipe.rightSide().getOutputStream());
			out.write(DebuggingController.SAPJVM_BACKEND);
			out.writeInt(0);
			out.writeInt(2);
			out.flush();
			// Handshake bytes plus two 4-byte version ints, read and discarded so the backend can
			// finish starting.
			new DataInputStream(pipe.rightSide().getInputStream()).readFully(new byte[DebuggingController.SAPJVM_BACKEND.length + 8]);
			backend.join();
			assertNotNull(controller.get());

			// Closing the frontend's output is the disconnect the backend must notice.
			out.close();
			// The agent listens again once its debugger has gone.
			assertTrue(listening.reset(output.readLine()).matches());
			// Checked only after the second listening line, by which point the controller has
			// dropped the debuggee.
			assertTrue(controller.get().isFinished());
		} finally {
			// The debuggee never exits on its own, so it is killed in every case.
			debuggee.destroyForcibly();
		}
	}
}
