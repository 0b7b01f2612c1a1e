/*
 * Runs one request against a local controller daemon over a TCP socket on localhost. It connects
 * to the controller port, and if no controller answers it launches `jvmprof-daemon` from the Java
 * installation's bin directory and retries. After a handshake line it sends a settings block, then
 * reads one status reply. Both `start` and `sendCommand` run connect, settings, an optional
 * command line, wait for the reply, then close, with reader and writer as fields shared by every
 * step and replaced on each connection attempt. Failures to connect, launch the daemon, find the
 * VM or write settings end the JVM through `System.exit`.
 */
package com.sap.jvm.profiling.tools.jvmprof;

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

public final class JvmProfNonInteractive {
	public static final String HANDSHAKE_ID = "jvmprof";

	/**
	 * Pause in milliseconds between reconnect attempts; together with `NR_OF_WAIT_CYCLES` the
	 * timeout message reports 40 * 2000 / 1000 = 80 seconds.
	 */
	private static final int WAIT_TIME_OUT = 2000;
	private static final int NR_OF_WAIT_CYCLES = 40;

	private Socket controllerConnection;

	private BufferedReader reader;
	private BufferedWriter writer;

	private CommandLineArguments arguments;

	private Process jvmProfProcess;

	public JvmProfNonInteractive() {
	}

	/**
	 * No command line is sent here, so the settings block is the whole request; the call blocks
	 * until the controller's single reply arrives.
	 */
	public void start(CommandLineArguments arguments) {
		this.arguments = arguments;
		startInternal();

		String error = waitForEndOfProcessing();
		if (error != null) {
			System.err.println("Failure during command processing: " + error);
		}
		close();
	}

	/**
	 * Sends a jvmprof command to the jvmprof-daemon.
	 * Starts a new daemon process if there is not one yet running.
	 * @return true if it successfully send the command, false if some errors occured during the send
	 * @throws IOException if error could not be handled and IOException should be rethrown
	 */
	public boolean sendCommand(int tmpPid, String tmpPrfFilename, String cmdLine) throws IOException {
		// Builds fresh arguments from the given pid and file name, which `writeSettings` then
		// reads for the pid and destination file.
		arguments = new CommandLineArguments(tmpPid, tmpPrfFilename);
		try {
			startInternal();
			// The command follows the settings block as one line and is flushed so the controller
			// receives it before `readLine` blocks waiting for the reply.
			writer.write(cmdLine);
			writer.newLine();
			writer.flush();
			String error = waitForEndOfProcessing();
			if (error == null) {
				return true;
			} else {
				System.err.println("Failure during command processing: " + error);
				return false;
			}
		} finally {
			// Streams are closed even when a write throws, and the `IOException` still reaches the
			// caller.
			close();
		}
	}

	/**
	 * Reader and writer are closed in separate try blocks so a failure on the first does not skip
	 * the second; closing a socket stream also closes the socket.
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

	/**
	 * Settings must come after the handshake, because both use the writer created during
	 * connection.
	 */
	private void startInternal() {
		startOrConnectToController();
		writeSettings();
	}

	private void startOrConnectToController() {
		boolean connected = connectToController();
		if (!connected) {
			startControllerProcess();
			connected = false;
			// Counts from 40 down to 0 inclusive, so up to 41 attempts with a 2 second sleep after
			// each failure; an interrupt is only printed and the loop continues.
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
		// Exit code 2 marks a connect timeout, while launch, VM lookup and settings failures exit
		// with 1.
		if (!connected) {
			System.err.println("Could not connect to controller instance in " + (NR_OF_WAIT_CYCLES * WAIT_TIME_OUT / 1000) + " seconds.");
			System.exit(2);
		}
	}

	private boolean connectToController() {
		try {
			if (JvmProf.DEBUG) {
				System.out.println("JvmProf: Connecting to controller...");
			}
			// Each attempt opens a new socket and overwrites the stream fields, so later steps and
			// `close` act on the latest connection.
			controllerConnection = new Socket("localhost", arguments.getControllerPort());
			InputStream input = controllerConnection.getInputStream();
			OutputStream output = controllerConnection.getOutputStream();
			InputStreamReader isw = new InputStreamReader(input);
			reader = new BufferedReader(isw);
			OutputStreamWriter osw = new OutputStreamWriter(output);
			writer = new BufferedWriter(osw);

			writer.write(HANDSHAKE_ID);
			writer.newLine();
			writer.flush();
			String handshake = reader.readLine();
			// A listener that does not echo `HANDSHAKE_ID`, or that ends the stream first, is
			// treated as no controller and its socket is closed.
			if (handshake == null || !handshake.equals(HANDSHAKE_ID)) {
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
			if (JvmProf.DEBUG) {
				System.out.println("JvmProf: Successfully connected to controller...");
			}
			return true;
		} catch (IOException ex) {
			if (JvmProf.DEBUG) {
				System.out.println("JvmProf: Cannot connect to controller.");
				// `ConnectException` is the expected result while no daemon is listening yet, so
				// only other IO errors get a stack trace.
				if (!(ex instanceof ConnectException)) {
					ex.printStackTrace();
				}
			}
			return false;
		}
	}

	private void startControllerProcess() {
		if (JvmProf.DEBUG) {
			System.out.println("JvmProf: No running controller process. We start a new process.");
			System.out.println("JvmProf: Controller Port: " + arguments.getControllerPort());
		}
		String javaHome = System.getProperty("java.home");
		// When `java.home` ends in a jre directory, its parent is used instead, but only if both
		// bin and lib exist there, so the daemon is looked up in that parent's bin.
		if (javaHome.endsWith("jre") || javaHome.endsWith("jre" + File.separator)) {
			String jdkHome = javaHome + File.separator + ".."; //assume last dir is jre
			String jdkBinDir = jdkHome + File.separator + "bin";
			File jdkBin = new File(jdkBinDir);
			String jdkLibDir = jdkHome + File.separator + "lib";
			File jdkLib = new File(jdkLibDir);
			if (jdkBin.exists() && jdkBin.isDirectory() && jdkLib.exists() && jdkLib.isDirectory()) {
				javaHome = jdkHome;
			}
		}
		String javaExe = javaHome + File.separator + "bin" + File.separator + "jvmprof-daemon";
		String ioTempDirOption = "-J-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir");
		String tracingOption = "-J-XX:+EnableJavawTracing";
		String debugOption = "-J-Dcom.sap.jvm.tools.profiling.jvmprof.debug=" + JvmProf.DEBUG;
		try {
			// The daemon gets this process's temp directory and debug flag, and the same
			// controller port this side connects to.
			ProcessBuilder builder = new ProcessBuilder(javaExe, tracingOption, debugOption, ioTempDirOption, "-port", Integer.toString(arguments.getControllerPort()));
			builder = builder.redirectErrorStream(true);
			jvmProfProcess = builder.start();
			if (jvmProfProcess == null) {
				System.err.println("Cannot start controller process.");
				System.exit(1);
			}
		} catch (IOException e) {
			System.err.println("Cannot start jvmprof controller process: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
		if (JvmProf.DEBUG) {
			System.out.println("JvmProf: Controller process successfully started.");
		}
	}

	private boolean writeSettings() {
		int pid = arguments.getPid();
		// A pid of -1 means none was given, so it is resolved from the system number and VM index;
		// any negative result after that aborts.
		if (pid == -1) {
			pid = Utils.getPid(arguments.getSystemNumber(), arguments.getVmId());
		}
		if (pid < 0) {
			System.err.println("Cannot not find the specified vm (instance number: " + arguments.getSystemNumber() + ",vm index: "
					+ arguments.getVmId() + ").");
			System.exit(1);
		}
		if (JvmProf.DEBUG) {
			System.out.print("JvmProf: Write parameter settings: ");
			System.out.print("pid = " + String.valueOf(pid));
			System.out.print(", prfFileName = " + arguments.getDestinationFilename());
			System.out.println(", cmdFileName = " + arguments.getCommandFilename());
		}
		// The block is a "settings" line, the pid, the destination file, the command file only
		// when one is set, and "end settings", so it holds four or five lines.
		try {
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
		} catch (IOException ex) {
			System.err.println("Write settings step failed: " + ex.getMessage());
			ex.printStackTrace();
			System.exit(1);
			return false;
		}
		return true;
	}

	/**
	 * Reads one reply line. "success" gives null and end of stream gives "got no answer". Any
	 * other first line is followed by reading a second line, which is returned as the error text
	 * and may be null. An `IOException` gives its message.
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
		if (line == null) {
			return "got no answer";
		} else if (line.equals("success")) {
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
