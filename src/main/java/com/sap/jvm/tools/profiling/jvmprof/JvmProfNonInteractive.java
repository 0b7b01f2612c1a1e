package com.sap.jvm.tools.profiling.jvmprof;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.Socket;

/**
 * This class represents the interface for communication with the longer run JVM.
 * The responsibility of this class is the setup of communication between the client
 * and JvmProf controller, sending commands and receiving answers.
 */
public final class JvmProfNonInteractive {

	/**
	 * The id which is sent from client to controller by the start of communication.
	 */
	public static final String HANDSHAKE_ID = "jvmprof"; //$NON-NLS-1$

	/**
	 * The main class for starting the controller process.
	 */
	private static final String CONTROLLER_MAIN = "com.sap.jvm.tools.profiling.jvmprof.controller.JvmProfController"; //$NON-NLS-1$

	/**
	 * Time to wait on controller before trying to reconnect to controller.
	 */
	private static final int WAIT_TIME_OUT = 2000;

	/**
	 * Number of wait cycles before giving up to connect to controller process.
	 */
	private static final int NR_OF_WAIT_CYCLES = 40;

	private Socket controllerConnection;
	private BufferedReader reader;
	private BufferedWriter writer;
	private CommandLineArguments arguments;
	private Process jvmProfProcess;

	/**
	 * Start the client execution, which results in sending one command
	 * to communication environment.
	 *
	 * @param args The arguments that defines the pid of the client VM,
	 * name of the command file, name of the profile storage and
	 * the command to be executed.
	 */
	public void start(CommandLineArguments args) {
		arguments = args;

		startInternal();

		String error = waitForEndOfProcessing();
		if (error != null) {
			System.err.println("Failure during command processing: " + error);
		}
		close();
	}

	public boolean sendCommand(int tmpPid, String tmpPrfFilename, String cmdLine) throws IOException {
		// Each command builds fresh arguments from the pid and the destination file name.
		arguments = new CommandLineArguments(tmpPid, tmpPrfFilename);

		try {
			// The controller receives the handshake, then the settings block, then the raw command
			// line, in that order.
			startInternal();

			//now send the command as an raw line to the controller
			writer.write(cmdLine);
			writer.newLine();
			writer.flush();

			String error = waitForEndOfProcessing();
			if (error != null) {
				System.err.println("Failure during command processing: " + error);
				return false;
			}

			return true;
		} finally {
			// Streams are closed after every command, so each send opens a new connection.
			close();
		}
	}

	/**
	 * Close the communication.
	 */
	public void close() {
		try {
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			writer.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void startInternal() {
		startOrConnectToController();
		writeSettings();
	}

	/**
	 * Possibly start the controller process and/or try connecting to the controller instance.
	 */
	private void startOrConnectToController() {

		// A running controller is reused. A new process is started only if this first attempt
		// fails.
		boolean connected = connectToController();

		if (!connected) {
			startControllerProcess();

			connected = false;

			// Counts down from NR_OF_WAIT_CYCLES to 0, giving 41 attempts with a 2000 ms sleep
			// after each failed one.
			for (int i = NR_OF_WAIT_CYCLES; i >= 0; i--) {
				if (connectToController()) {
					connected = true;
					break;
				}

				try {
					Thread.sleep(WAIT_TIME_OUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Without a controller, the whole JVM exits with status 2.
		if (!connected) {
			System.err.println("Could not connect to controller instance in " + (2 * NR_OF_WAIT_CYCLES) + " seconds.");
			System.exit(2);
		}
	}

	/**
	 * Try to connect to a running controller instance on a specified port.
	 *
	 * @return true if connection could be established.
	 */
	private boolean connectToController() {

		try {
			if (JvmProf.DEBUG) {
				System.out.println("JvmProf: Connecting to controller...");
			}
			// The controller is expected on localhost at the port taken from the arguments.
			controllerConnection = new Socket("localhost", arguments.getControllerPort());
			InputStream input = controllerConnection.getInputStream();
			OutputStream output = controllerConnection.getOutputStream();
			InputStreamReader isw = new InputStreamReader(input);
			reader = new BufferedReader(isw);
			OutputStreamWriter osw = new OutputStreamWriter(output);
			writer = new BufferedWriter(osw);

			//Send the handshake id to the controller process.
			writer.write(HANDSHAKE_ID);
			writer.newLine();
			writer.flush();

			//Try to get the handshake ID from controller (there should be such string!).
			String handshake = reader.readLine();

			// The controller must echo the same id back. Anything else, including end of stream,
			// closes the socket and counts as not connected.
			if (handshake != null && handshake.equals(HANDSHAKE_ID)) {
				if (JvmProf.DEBUG) {
					System.out.println("JvmProf: Successfully connected to controller...");
				}
				return true;
			} else {
				if (JvmProf.DEBUG) {
					System.out.println("JvmProf: Got wrong handshake id \"" + handshake + "\".");
					System.out.println("JvmProf: Closing controller connection...");
				}
				controllerConnection.close();
				if (JvmProf.DEBUG) {
					System.out.println("JvmProf: Closed controller connection.");
				}

				return false;
			}
		} catch (IOException ex) {
			if (JvmProf.DEBUG) {
				System.out.println("JvmProf: Cannot connect to controller.");
				// A ConnectException is expected while no controller is listening yet, so only
				// other failures print a stack trace.
				if (!(ex instanceof ConnectException)) {
					ex.printStackTrace();
				}
			}

			return false;
		}
	}

	/**
	 * Start the controller process which runs in the background.
	 */
	private void startControllerProcess() {
		if (JvmProf.DEBUG) {
			System.out.println("JvmProf: No running controller process. We start a new process.");
			System.out.println("JvmProf: Controller Port: " + arguments.getControllerPort());
		}

		String javaHome = System.getProperty("java.home");
		String classPath = System.getProperty("java.class.path");

		// The controller runs with this tool's Java installation, class path, temp directory and
		// debug flag.
		String javaExe = javaHome + File.separator + "bin" + File.separator + "java";
		String ioTempDirOption = "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir");
		String tracingOption = "-XX:+EnableJavawTracing";
		String debugOption = "-Dcom.sap.jvm.tools.profiling.jvmprof.debug=" + JvmProf.DEBUG;

		try {
			ProcessBuilder builder = new ProcessBuilder(
				javaExe, tracingOption, debugOption, ioTempDirOption, "-cp", classPath, CONTROLLER_MAIN, "-port", Integer.toString(arguments.getControllerPort())
			);
			// Error output is merged into standard output of the controller process.
			builder.redirectErrorStream(true);

			jvmProfProcess = builder.start();
			if (jvmProfProcess == null) {
				System.err.println("Cannot start controller process.");
				System.exit(1);
			}
		} catch (IOException e) {
			System.err.println("Cannot start jvmprof controller process: "
				+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}

		if (JvmProf.DEBUG) {
			System.out.println("JvmProf: Controller process successfully started.");
		}
	}

	/**
	 * Write necessary settings parameters(pid, prfFileName, cmdFileName)
	 * to controller process.
	 *
	 * @return true if all necessary settings parameters are found and send to the controller,
	 * false otherwise
	 */
	private boolean writeSettings() {
		int pid = arguments.getPid();

		// Without a pid, the pid is looked up from the system number and VM index. A negative
		// result exits with status 1.
		if (pid == -1) {
			pid = Utils.getPid(arguments.getSystemNumber(), arguments.getVmId());
		}
		if (pid < 0) {
			System.err.println("Cannot not find the specified vm "
				+ "(instance number: " + arguments.getSystemNumber() + ","
				+ "vm index: " + arguments.getVmId() + ").");
			System.exit(1);
		}

		if (JvmProf.DEBUG) {
			System.out.print("JvmProf: Write parameter settings: ");
			System.out.print("pid = " + String.valueOf(pid));
			System.out.print(", prfFileName = "
				+ arguments.getDestinationFilename());
			System.out.println(", cmdFileName = "
				+ arguments.getCommandFilename());
		}

		try {
			// The settings block is line based: "settings", the pid, the destination file, the
			// command file only when set, then "end settings".
			writer.write("settings");
			writer.newLine();
			writer.write(String.valueOf(pid));
			writer.newLine();
			writer.write(arguments.getDestinationFilename());
			writer.newLine();

			if (arguments.getCommandFilename() != null) {
				writer.write(arguments.getCommandFilename());
				writer.newLine();
			}

			writer.write("end settings");
			writer.newLine();
			writer.flush();

			if (JvmProf.DEBUG) {
				System.out.println("JvmProf: Successfully written parameter settings");
			}

			return true;
		} catch (IOException ex) {
			System.err.println("Write settings step failed: " + ex.getMessage());
			ex.printStackTrace();
			System.exit(1);
			return false;
		}
	}

	/**
	 * Wait for the reply of the JvmProf controller.
	 *
	 * @return null if no error occurred, otherwise return a string describing the error
	 */
	public String waitForEndOfProcessing() {

		if (JvmProf.DEBUG) {
			System.out.println("JvmProf: Wait for end of processing...");
		}

		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}

		if (JvmProf.DEBUG) {
			System.out.println("JvmProf: Got the following answer: " + line);
			System.out.println();
		}

		// A first line of "success" means no error. Otherwise the next line carries the error
		// text.
		if (line == null) {
			return "Controller closed the connection without a reply.";
		}
		if (line.equals("success")) {
			return null;
		} else {
			try {
				line = reader.readLine();
				return line;
			} catch (IOException e) {
				e.printStackTrace();
				return e.getMessage();
			}
		}
	}
}
