package com.sap.jvm.debugging.controller;

import com.sap.jvm.debugging.controller.impl.DebuggingControllerImpl;
import com.sap.jvm.debugging.controller.impl.packets.PacketHandlerImpl;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Provides methods to establish the connection and start a DebuggingController.
 *
 */
public final class Main {

	private static final String JDWP_HANDSHAKE = "JDWP-Handshake";
	private static final String SAPJVM_BACKEND = "SAPJVM-Backend";

	private static final String HOST = System.getProperty("com.sap.jvm.debugging.controller.host");
	private static final int PORT = Integer.getInteger("com.sap.jvm.debugging.controller.port", -1);
	private static final int PID = Integer.getInteger("com.sap.jvm.debugging.controller.pid", -1);
	private static final int SYSNR = Integer.getInteger("com.sap.jvm.debugging.controller.sysnr", -1);
	private static final int VMID = Integer.getInteger("com.sap.jvm.debugging.controller.vmid", -1);
	private static final int DEFAULT_PORT = Integer.getInteger("com.sap.jvm.debugging.controller.default.port", 8000);

	private static final String JOURNAL_FILE_PREFIX = System.getProperty("com.sap.jvm.debugging.controller.journal.file");

	private static int majorVersion = -1;
	private static int minorVersion = -1;

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Incorrect number of arguments: " + Arrays.toString(args));
			System.out.println("Usage: jvmdebugger-daemon <port>");
			return;
		}
		int port = Integer.parseInt(args[0]);
		start(port, true);
	}

	/**
	 * Waits for a front end connection to be established on the given port and returns as soon as the socket gets open.
	 */
	public static DebuggingController start(int port, boolean waitForStart) throws IOException {
		return start(port, null, waitForStart);
	}

	/**
	 * Establishes a debugging controller with the given port to listen to for connections from the frontend and the
	 * given client socket where a new connection to the JVM process will be established.
	 * @param port the port number to be used for the server socket
	 * @param clientSocket the client socket that is used to establish a connection to the JVM process
	 * @return a debugging controller to control the debugging session
	 * @throws IOException if a problem during IO occurs
	 */
	public static DebuggingController start(int port, Socket clientSocket, boolean waitForStart) throws IOException {
		ServerSocket serverSocket = createSocket(port);
		return establishConnection(serverSocket, clientSocket, null, null, waitForStart);
	}

	/**
	 * Creates a server socket for the given port number, e.g. to be used for the establishment of a connection to the
	 * frontend, and binds it to all local interfaces.
	 * @param port the port to listen to
	 * @return the created server socket
	 * @throws IOException if the socket creation or binding fails
	 */
	public static ServerSocket createSocket(int port) throws IOException {
		return new ServerSocket(port);
	}

	/**
	 * Establishes a debugging controller with the given server socket.
	 * Uses the system properties to obtain a client socket if they are set.
	 * @param serverSocket the server socket to be used to create the socket to listen to the frontend
	 * @return a debugging controller to control the debugging session
	 * @throws IOException if a problem during IO occurs
	 */
	public static DebuggingController establishConnection(ServerSocket serverSocket, boolean waitForStart) throws IOException {
		return establishConnection(serverSocket, null, null, null, waitForStart);
	}

	/**
	 * Establishes a debugging controller with the given server socket and the given client socket to listen to the
	 * created server socket from.
	 * @param serverSocket the server socket to be used to create the socket to listen to the frontend
	 * @param clientSocket the client socket to be used for the communication if not null
	 * @return a debugging controller to control the debugging session
	 * @throws IOException if a problem during IO occurs
	 */
	public static DebuggingController establishConnection(ServerSocket serverSocket, Socket clientSocket, File workspace, boolean waitForStart) throws IOException {
		return establishConnection(serverSocket, clientSocket, workspace, null, waitForStart);
	}

	/**
	 * Establishes a debugging controller with the given server socket and the given client socket to listen to the
	 * created server socket from. Does not take any workspace file but a plain string to identify the connection
	 * @param serverSocket the server socket to be used to create the socket to listen to the frontend
	 * @param clientSocket the client socket to be used for the communication if not null
	 * @param sessionSuffix A string identifying the session. Used to create a logging endpoint and some display data presented later.
	 * @return a debugging controller to control the debugging session
	 * @throws IOException if a problem during IO occurs
	 */
	public static DebuggingController establishConnection(ServerSocket serverSocket, Socket clientSocket, String sessionSuffix, boolean waitForStart) throws IOException {
		return establishConnection(serverSocket, clientSocket, null, sessionSuffix, waitForStart);
	}

	private static DebuggingController establishConnection(ServerSocket serverSocket, Socket clientSocket, final File workspace, String sessionIdentifier, boolean waitForStart) throws IOException {
		SocketAdapter socket = null;
		// skip connections that do not send the SAP JVM handshake
		while(true) {
			socket = SocketAdapterFactory.getForSocket(serverSocket.accept());
			if(performHandshake(socket)) {
				break;
			} else {
				socket.close();
			}
		}
		serverSocket.close();
		return startController(socket, clientSocket == null ? null : SocketAdapterFactory.getForSocket(clientSocket),
				workspace, sessionIdentifier, waitForStart);
	}

	/**
	 * Establishes a debugging controller for the frontend at the other end of the given connection, for example a pipe.
	 * Uses the system properties to connect to the JVM process if they are set.
	 * @param frontend the connection to the frontend
	 * @return a debugging controller to control the debugging session
	 * @throws IOException if a problem during IO occurs or the frontend sends no handshake
	 */
	public static DebuggingController establishConnection(SocketAdapter frontend, boolean waitForStart) throws IOException {
		return establishConnection(frontend, null, null, null, waitForStart);
	}

	/**
	 * Performs the handshake with the frontend on an already open connection and starts a debugging controller on it.
	 * @param frontend the connection to the frontend
	 * @param vmSocket the connection to the JVM process, or null to use the system properties
	 * @param workspace the workspace directory, or null
	 * @param sessionIdentifier a string identifying the session, or null
	 * @return a debugging controller to control the debugging session
	 * @throws IOException if a problem during IO occurs or the frontend sends no handshake
	 */
	static DebuggingController establishConnection(SocketAdapter frontend, SocketAdapter vmSocket, File workspace, String sessionIdentifier, boolean waitForStart) throws IOException {
		if (!performHandshake(frontend)) {
			frontend.close();
			throw new IOException("Frontend did not send the SAP JVM handshake");
		}
		return startController(frontend, vmSocket, workspace, sessionIdentifier, waitForStart);
	}

	private static DebuggingController startController(SocketAdapter socket, SocketAdapter clientSocket, final File workspace, String sessionIdentifier, boolean waitForStart) throws IOException {
		final Object logEndpoint = sessionIdentifier != null ? sessionIdentifier : workspace == null ? null : new File(workspace, "backend.log");
		String workspaceString = sessionIdentifier != null ? sessionIdentifier : workspace == null ? "" : ": " + workspace.getName();
		TracerFactory.get(logEndpoint, "com.sap.jvm.debugging.controller.version")
				.debug("Connection established: frontend version=%d.%d, backend version=%d.%d",
				majorVersion, minorVersion, DebuggingController.MAJOR_BACKEND_VERSION, DebuggingController.MINOR_BACKEND_VERSION);

		PacketHandlerImpl packetHandler = new PacketHandlerImpl(logEndpoint, workspaceString, waitForStart);
		DebuggingControllerImpl result = new DebuggingControllerImpl(socket.getInputStream(),	socket.getOutputStream(), packetHandler,
				majorVersion, minorVersion, JOURNAL_FILE_PREFIX, workspace, workspaceString, logEndpoint);
		packetHandler.setController(result);

		connectIfNecessary(packetHandler, clientSocket, waitForStart);

		result.start();
		return result;
	}

	private static boolean performHandshake(SocketAdapter socket) throws IOException {
		byte[] array = new byte[JDWP_HANDSHAKE.length()];
		int offset = 0;
		for (int length = array.length; length > 0;) {
			int result = socket.getInputStream().read(array, offset, length);
			if (result < 0) {
				throw new IOException("Connection closed before end of handshake");
			}
			offset += result;
			length -= result;
		}

		// check for SAPJVM header first (contains version information)
		boolean isSapjvm = Arrays.equals(array, getBytes(SAPJVM_BACKEND));

		if(!(isSapjvm || Arrays.equals(array, getBytes(JDWP_HANDSHAKE)))) {
			throw new IOException("Received unexpected handshake: " + Arrays.toString(array));
		}

		if(isSapjvm){
			//extract major and minor version of the frontend
			DataInputStream dataIn = new DataInputStream(socket.getInputStream());
			majorVersion = dataIn.readInt();
			minorVersion = dataIn.readInt();
		}

		//send corresponding handshake package
		DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
		dataOut.write(getBytes(SAPJVM_BACKEND));
		if(isSapjvm){
			dataOut.writeInt(DebuggingController.MAJOR_BACKEND_VERSION);
			dataOut.writeInt(DebuggingController.MINOR_BACKEND_VERSION);
		}
		dataOut.flush();

		return isSapjvm;
	}

	private static void connectIfNecessary(PacketHandlerImpl handler, SocketAdapter clientSocket, boolean waitForStart) {
		// If a client socket is specified, use it
		if (clientSocket != null) {
			handler.connect(clientSocket, waitForStart);
			return;
		}

		// otherwise see if we have values for connect-style or opening the debug port
		int port = -1;
		String host = null;
		if (PORT > 0 && PORT < 65535) {
			port = PORT;
			host = HOST == null ? "localhost" : HOST;
		} else if (DEFAULT_PORT > 0 && DEFAULT_PORT < 65535) {
			port = DEFAULT_PORT;
			host = "localhost";
			if (PID >= 0) {
				openDebugPort(DEFAULT_PORT, PID, -1, -1);
			} else if (SYSNR >= 0 && SYSNR < 100 && VMID >= 0) {
				openDebugPort(DEFAULT_PORT, -1, SYSNR, VMID);
			} else {
				// no information on localhost present, this can't work
				port = -1;
			}
		}

		if (port > 0) {
			handler.connect(host, port, waitForStart);
		}
	}

	private static void loadExtensions() {
		try {
			Class<?> clazz = Class.forName("com.sap.jvm.Bootstrap");
			Method method = clazz.getMethod("enableExtensions", new Class<?>[0]);
			boolean success = (Boolean) method.invoke(null, new Object[0]);
			if (!success) {
				throw new RuntimeException("Enabling SAP JVM extensions failed");
			}
		} catch (Exception e) {
			throw new RuntimeException("SAP JVM extensions not available", e);
		}
	}

	private static void openDebugPort(int port, int processId, int sysNr, int vmId) {
		loadExtensions();

		try {
			// the SAP JVM monitoring classes are accessed via reflection
			Object vm = null;
			Class<?> clusterClass = Class.forName("com.sap.jvm.monitor.cluster.Cluster");
			Class<?> vmClass = Class.forName("com.sap.jvm.monitor.vm.Vm");
			if (processId < 0) {
				// obtain VM by sysnr and id
				Method getVms = clusterClass.getMethod("getVms", int.class);
				Object[] vms = (Object[]) getVms.invoke(null, sysNr);
				Method getVmIndex = vmClass.getMethod("getVmIndex", new Class<?>[0]);
				for (Object obj : vms) {
					int vmIndex = ((Integer) getVmIndex.invoke(obj, new Object[0])).intValue();
					if (vmIndex == vmId) {
						vm = obj;
						break;
					}
				}
				if (vm == null) {
					throw new RuntimeException("JVM with id "+ vmId + " not found in SAP system " + sysNr);
				}
			} else {
				// obtain VM by process id
				Method getVm = clusterClass.getMethod("getVm", int.class);
				vm = getVm.invoke(null, processId);
			}
			Class<?> portRangeClass = Class.forName("com.sap.jvm.monitor.vm.PortRange");
			Object portRange = portRangeClass.getConstructor(int.class).newInstance(port);
			Method setDefaultDebugPortRange = vmClass.getMethod("setDefaultDebugPortRange", portRangeClass);
			setDefaultDebugPortRange.invoke(vm, portRange);
			Class<?> suspendPolicyClass = Class.forName("com.sap.jvm.monitor.vm.SuspendPolicy");
			Object suspendNonePolicy = suspendPolicyClass.getField("SUSPEND_NONE").get(null);
			Method startDebug = vmClass.getMethod("startDebug", suspendPolicyClass);
			startDebug.invoke(vm, suspendNonePolicy);

			Class<?> debugStateClass = Class.forName("com.sap.jvm.monitor.vm.DebugState");
			Object waitForDebugger = debugStateClass.getField("STATE_WAIT_FOR_DEBUGGER").get(null);
			Method getDebugInfo = vmClass.getMethod("getDebugInfo", new Class<?>[0]);
			Class<?> vmDebugInfoClass = Class.forName("com.sap.jvm.monitor.vm.VmDebugInfo");
			Method getDebugState = vmDebugInfoClass.getMethod("getDebugState", new Class<?>[0]);
			for (;;) {
				Object debugInfo = getDebugInfo.invoke(vm, new Object[0]);
				Object debugState = getDebugState.invoke(debugInfo, new Object[0]);
				if (debugState == waitForDebugger) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Opening the debugging port failed", e);
		}
	}

	private static byte[] getBytes(String s) {
		byte[] result = new byte[s.length()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = (byte) s.charAt(i);
		}
		return result;
	}
}
