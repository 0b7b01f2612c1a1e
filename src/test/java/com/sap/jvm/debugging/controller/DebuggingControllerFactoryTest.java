package com.sap.jvm.debugging.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.sap.jvm.util.misc.PipedSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The Swing debugger starts its backend in process on one side of a pipe and talks to it from
 * the other: the frontend sends the SAP JVM handshake with its version, the backend answers with
 * the handshake and its own version and starts serving packets.
 */
public class DebuggingControllerFactoryTest {

	@Test(timeout = 20000)
	public void backendOnPipeAnswersHandshakeWithItsVersionAndStarts() throws Exception {
		PipedSocket pipe = new PipedSocket();
		AtomicReference<DebuggingController> controller = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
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
		out.writeInt(0);
		out.writeInt(2);
		out.flush();

		DataInputStream in = new DataInputStream(pipe.rightSide().getInputStream());
		byte[] handshake = new byte[DebuggingController.SAPJVM_BACKEND.length];
		in.readFully(handshake);
		assertArrayEquals(DebuggingController.SAPJVM_BACKEND, handshake);
		assertEquals(DebuggingController.MAJOR_BACKEND_VERSION, in.readInt());
		assertEquals(DebuggingController.MINOR_BACKEND_VERSION, in.readInt());

		backend.join();
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		assertNotNull(controller.get());
		assertEquals(0, controller.get().getMajorFrontendVersion());
		assertEquals(2, controller.get().getMinorFrontendVersion());
		assertFalse(controller.get().isFinished());
		controller.get().stop();
	}
}
