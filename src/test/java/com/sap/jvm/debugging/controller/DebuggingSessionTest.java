/*
 * Runs the backend's Main.establishConnection against a suspended debuggee and plays the frontend
 * through two packet queues: a PacketReader thread fills fromBackend from the socket, and a
 * PacketWriter thread sends whatever is added to toBackend. After the version handshake the tests
 * send connect, breakpoint list and start packets, then wait with awaitMain and awaitLocals, which
 * skip every packet that does not match. awaitLocals itself sends a frame selection and returns
 * the first locals tree for that thread's top frame.
 */
package com.sap.jvm.debugging.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.debugging.controller.io.PacketReader;
import com.sap.jvm.debugging.controller.io.PacketWriter;
import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacketImpl;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.LineBreakpointSpecificationImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The debugging controller (controller.Main, the backend the Swing debugger drives) against a JDK
 * debuggee: a frontend connects it, sets a line breakpoint, steps over and reads the locals.
 */
public class DebuggingSessionTest {
	/**
	 * Filled by the frontend reader thread; the await helpers poll it and drop packets they do not
	 * want, so each wait consumes everything before its match.
	 */
	private final BlockingQueue<DebuggingPacket> fromBackend = new LinkedBlockingQueue<DebuggingPacket>();
	/**
	 * Drained by the frontend writer thread in insertion order, so packets reach the backend in
	 * the order the test adds them.
	 */
	private final BlockingQueue<DebuggingPacket> toBackend = new LinkedBlockingQueue<DebuggingPacket>();

	@Test(timeout = 60000)
	public void controllerStopsAtLineBreakpointStepsOverAndShowsLocals() throws Exception {
		Process debuggee = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx32m",
				"-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0", "-cp",
				new File(Debuggee.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				Debuggee.class.getName()).redirectErrorStream(true).start();
		// Port 0 gives the backend a free port; try-with-resources closes the server socket when
		// the test ends.
		try (ServerSocket server = new ServerSocket(0)) {
			Matcher listening = Pattern.compile(".*address: (\\d+)")
					.matcher(new BufferedReader(new InputStreamReader(debuggee.getInputStream())).readLine());
			assertTrue(listening.matches());
			new Thread(() -> {
				try {
					Main.establishConnection(server, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, "backend").start();

			Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write(DebuggingController.SAPJVM_BACKEND);
			out.writeInt(0);
			out.writeInt(2);
			out.flush();
			// The backend's reply of handshake plus two version ints is consumed before the reader
			// thread starts, so PacketReader sees only packets.
			new DataInputStream(socket.getInputStream()).readFully(new byte[DebuggingController.SAPJVM_BACKEND.length + 8]);
			new Thread(new PacketReader(socket.getInputStream(), fromBackend), "frontend reader").start();
			new Thread(new PacketWriter(socket.getOutputStream(), toBackend), "frontend writer").start();

			// Points the backend at the port the debuggee's agent printed.
			toBackend.add(new ConnectPacketImpl("127.0.0.1", Integer.parseInt(listening.group(1))));
			// Source path, line and class name joined by colons, all built from Debuggee so the
			// specification follows the class if it moves.
			toBackend.add(new BreakpointListPacketImpl(new BreakpointSpecification[] { new LineBreakpointSpecificationImpl(
					Debuggee.class.getName().replace('.', '/') + ".java:" + Debuggee.BREAKPOINT_LINE + ":" + Debuggee.class.getName()) }));
			// Sent after the breakpoint list, so the backend has the breakpoint before debugging
			// starts.
			toBackend.add(new StartDebuggingPacketImpl());

			ThreadListPacket threads = awaitMain(true);
			int main = mainIndex(threads, true);
			// On the first pass, main's top frame is at the breakpoint line.
			assertEquals(Debuggee.BREAKPOINT_LINE, threads.getThreadFrames(main)[0].getLineNr());
			long threadId = threads.getThreadId(main);
			VariableTreePacket locals = awaitLocals(threadId);
			// First pass of the loop, where i is still 3.
			assertEquals("3", value(locals, "i"));
			// The shown value of a string starts with the quoted text; the actual value is the
			// assertion message when the check fails.
			assertTrue(value(locals, "label"), value(locals, "label").startsWith("\"loop\""));

			// Steps over the square assignment; the next thread list must report an ended step
			// rather than a breakpoint.
			toBackend.add(new StepThreadPacketImpl(threadId, StepThreadPacket.StepPolicy.STEP_OVER));
			ThreadListPacket stepped = awaitMain(false);
			// One line further, after square = 3 * 3 has run.
			assertEquals(Debuggee.BREAKPOINT_LINE + 1, stepped.getThreadFrames(mainIndex(stepped, false))[0].getLineNr());
			// Traced from i = 3: square is 9.
			assertEquals("9", value(awaitLocals(threadId), "square"));

			// Ends the debuggee with exit code 0; the wait passes only if the backend carried the
			// request through to the debuggee.
			toBackend.add(new ExitVmPacketImpl(0));
			assertTrue(debuggee.waitFor(20, TimeUnit.SECONDS));
			socket.close();
		} finally {
			debuggee.destroyForcibly();
		}
	}

	/**
	 * An expression added for another frame than the selected one waits for the next selection;
	 * if that selection still does not fit, it keeps waiting and the backend goes on serving.
	 */
	@Test(timeout = 60000)
	public void expressionForAnotherFrameWaitsWithoutBlockingTheBackend() throws Exception {
		Process debuggee = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx32m",
				"-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0", "-cp",
				new File(Debuggee.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				Debuggee.class.getName()).redirectErrorStream(true).start();
		try (ServerSocket server = new ServerSocket(0)) {
			Matcher listening = Pattern.compile(".*address: (\\d+)")
					.matcher(new BufferedReader(new InputStreamReader(debuggee.getInputStream())).readLine());
			assertTrue(listening.matches());
			new Thread(() -> {
				try {
					Main.establishConnection(server, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, "backend").start();

			Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write(DebuggingController.SAPJVM_BACKEND);
			out.writeInt(0);
			out.writeInt(2);
			out.flush();
			new DataInputStream(socket.getInputStream()).readFully(new byte[DebuggingController.SAPJVM_BACKEND.length + 8]);
			new Thread(new PacketReader(socket.getInputStream(), fromBackend), "frontend reader").start();
			new Thread(new PacketWriter(socket.getOutputStream(), toBackend), "frontend writer").start();

			toBackend.add(new ConnectPacketImpl("127.0.0.1", Integer.parseInt(listening.group(1))));
			toBackend.add(new BreakpointListPacketImpl(new BreakpointSpecification[] { new LineBreakpointSpecificationImpl(
					Debuggee.class.getName().replace('.', '/') + ".java:" + Debuggee.BREAKPOINT_LINE + ":" + Debuggee.class.getName()) }));
			toBackend.add(new StartDebuggingPacketImpl());

			ThreadListPacket threads = awaitMain(true);
			long threadId = threads.getThreadId(mainIndex(threads, true));
			awaitLocals(threadId);
			// Frame index 1, while frame 0 is the one selected, so the expression does not fit the
			// current selection.
			toBackend.add(new AddExpressionPacketImpl(threadId, 1, "i"));
			// Another selection of frame 0 still does not fit frame 1; the backend must keep
			// answering anyway.
			awaitLocals(threadId);
			// A third selection still yields locals with i at 3, so the waiting expression has not
			// blocked the backend.
			assertEquals("3", value(awaitLocals(threadId), "i"));

			toBackend.add(new ExitVmPacketImpl(0));
			assertTrue(debuggee.waitFor(20, TimeUnit.SECONDS));
			socket.close();
		} finally {
			debuggee.destroyForcibly();
		}
	}

	/** The next thread list with the main thread suspended at a breakpoint, or where its step ended. */
	private ThreadListPacket awaitMain(boolean atBreakpoint) throws InterruptedException {
		// Loops until a matching thread list arrives; each poll waits up to 30 seconds, and a
		// timeout fails with the message for the awaited event.
		for (;;) {
			DebuggingPacket packet = fromBackend.poll(30, TimeUnit.SECONDS);
			assertNotNull(atBreakpoint ? "no breakpoint hit" : "no step ended", packet);
			if (packet instanceof ThreadListPacket && mainIndex((ThreadListPacket) packet, atBreakpoint) >= 0) {
				return (ThreadListPacket) packet;
			}
		}
	}

	/**
	 * Index of the thread named main that is suspended and, depending on the flag, has an active
	 * breakpoint or an ended step; -1 if none, which awaitMain treats as no match.
	 */
	private static int mainIndex(ThreadListPacket threads, boolean atBreakpoint) {
		for (int i = 0; i < threads.getThreadCount(); i++) {
			if ("main".equals(threads.getThreadName(i)) && threads.isSuspended(i)
					&& (atBreakpoint ? threads.getActiveBreakpoints(i).length > 0 : threads.hasEndedStep(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Selects the thread's top frame as the threads view does and waits for its locals. */
	private VariableTreePacket awaitLocals(long threadId) throws InterruptedException {
		// The selection is queued before polling starts, so the locals it triggers cannot be
		// missed.
		toBackend.add(new ThreadListSelectPacketImpl(threadId, 0));
		for (;;) {
			DebuggingPacket packet = fromBackend.poll(30, TimeUnit.SECONDS);
			assertNotNull("no locals of the selected frame", packet);
			// Only a locals tree for this thread's frame 0 counts; trees for other threads or
			// frames are skipped.
			if (packet instanceof LocalVariableTreePacket && ((LocalVariableTreePacket) packet).getThreadId() == threadId
					&& ((LocalVariableTreePacket) packet).getFrameIndex() == 0) {
				return (LocalVariableTreePacket) packet;
			}
		}
	}

	private static String value(VariableTreePacket locals, String name) {
		for (int i = 0; i < locals.getVariableCount(); i++) {
			if (name.equals(locals.getVariable(i).getName())) {
				return locals.getVariable(i).getValue();
			}
		}
		// Returns a marker instead of null, so a failing assertEquals shows which local was
		// missing.
		return "<no local " + name + ">";
	}
}
