/*
 * Static entry points that hand each connection setup to Main. The only extra logic is on the path
 * where the debuggee is already connected: it turns on shutdown on error before returning the
 * controller.
 */
package com.sap.jvm.debugging.controller;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Starts a debugging backend (a {@link DebuggingController}) for a frontend that connects through
 * a server socket or an already open connection, such as one side of a pipe.
 */
public final class DebuggingControllerFactory {

	private DebuggingControllerFactory() {
	}

	/**
	 * Waits on the server socket for a frontend, as {@link Main#establishConnection(ServerSocket, boolean)}.
	 */
	public static DebuggingController establishConnection(ServerSocket serverSocket, boolean waitForStart) throws IOException {
		// Pure delegation: Main's result and any IOException pass through unchanged.
		return Main.establishConnection(serverSocket, waitForStart);
	}

	/**
	 * Starts a backend for the frontend at the other end of the given connection, as
	 * {@link Main#establishConnection(SocketAdapter, boolean)}.
	 */
	public static DebuggingController establishConnection(SocketAdapter frontend, boolean waitForStart) throws IOException {
		// Same delegation, for a connection that is already open instead of a server socket.
		return Main.establishConnection(frontend, waitForStart);
	}

	/**
	 * Starts a backend for an Eclipse launch: the frontend talks through the given connection, the
	 * debuggee is already connected (JDWP handshake done), and the backend log goes to the workspace.
	 * As for the Swing debugger's in-process backend, the backend stops, releasing the debuggee,
	 * when its frontend goes away (a disconnected debug target).
	 */
	public static DebuggingController establishConnectionForEclipseLaunching(SocketAdapter frontend, SocketAdapter debuggee,
			File workspace) throws IOException {
		DebuggingController controller = Main.establishConnection(frontend, debuggee, workspace, null, true);
		// This is set before the controller is returned, so the caller never holds a controller
		// without this behaviour.
		controller.shutdownOnError(true);
		return controller;
	}
}
