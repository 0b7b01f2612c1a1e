/*
 * Serves one client connection of a line-based text protocol. The client first sends the handshake
 * line "jvmprof" and gets it echoed back. It then sends a settings block with the pid, the result
 * file and an optional command file, closed by "end settings". After that it sends commands one
 * per line, either over the socket or from the named file. Each command is looked up in the
 * CommandRegistry, checked against the shared ConnectionState, which allows one trace at a time
 * and only after profiling was started, and then executed with the ExecutionEnvironment. Failures
 * are kept in the error flag and message, and finish() reports "success" or "error" before closing
 * everything.
 */
package com.sap.jvm.tools.profiling.jvmprof.controller;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.command.CommandRegistry;
import com.sap.jvm.tools.profiling.jvmprof.command.CreateSnapshotCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.JvmProfCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StartAllocationTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StartIOTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StartMethodParameterTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StartPerformanceHotspotTrace;
import com.sap.jvm.tools.profiling.jvmprof.command.StartProfilingCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StartSynchronizationTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StopAllocationTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StopIOTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StopMethodParameterTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StopPerformanceHotspotTraceCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StopProfilingCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StopSynchronizationTraceCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * This class represents a request from the jvmprof client. It parses the
 * client's requests and executes profiling commands.
 */
public final class Request {

	/** the client's connection from which we can read the requests */
	private Socket clientConnection;
	
	/** reads the client's input */
	private BufferedReader reader;
	
	/** writes the server's response to the client */
	private BufferedWriter writer;
	
	/** the SAP JVM's process id */
	private int pid;
	
	/** the filename, where the profiling results should be stored */
	private String prfFile;
	
	/** the filename where the commands should be read from */
	private String cmdFilename;
	
	/** the command registry */
	private CommandRegistry cmdRegistry;
	
	/** error flag */
	private boolean error;
	
	/** error message which was occurred while executing the jvmprof request */
	private String errorMessage;
	
	/**
	 * set when a stop profiling command was executed or a command read from
	 * the commands file failed
	 */
	private boolean stop;
	
	/** state of the connection */
	private ConnectionState state;
	
	/**
	 * Initializes the client's request from the client's connection.
	 * 
	 * @param clientConnection The client's connection
	 * @throws IOException There is an exception occurred during opening the
	 * 		streams of the client connection.
	 */
	public Request(Socket clientConnection) throws IOException {
		// store the client connection
		this.clientConnection = clientConnection;
		
		// initialize the command registry
		cmdRegistry = new CommandRegistry();
		
		// get the IO streams
		InputStream input = clientConnection.getInputStream();
		// Both writer and reader use the platform default charset, so client and server must agree
		// on the encoding of any non-ASCII text.
		OutputStream output = clientConnection.getOutputStream();
		
		OutputStreamWriter osw = new OutputStreamWriter(output);
		this.writer = new BufferedWriter(osw);
		
		InputStreamReader oin = new InputStreamReader(input);
		// This single reader is shared by the handshake, the settings block and socket-mode
		// commands, so these must be read in that order from the same stream.
		this.reader = new BufferedReader(oin);
	}
	
	/**
	 * Sets the connection state object.
	 * @param connState the connection state
	 */
	public void setConnectionState(ConnectionState connState) {
		// Must be called before executeCommands(), because checkState() dereferences this state
		// without a null check.
		this.state = connState;
	}
	
	/**
	 * Reads the handshake id from the client's connection and responses with
	 * it back to the client.
	 * @throws IOException An exception occurred during reading from or writing
	 * 		to the connection.
	 */
	public void performHandshake() throws IOException {
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: perform handshake...");
			JvmProfController.getLogWriter().println(
					"JvmProfController: read handshake id...");
		}
		
		// read the handshake id
		String handshakeId = reader.readLine();
		
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Handshake ID = " + handshakeId);
		}
		
		// The match is exact and case-sensitive. A null line means the client closed its side
		// before sending anything.
		if (handshakeId == null || !handshakeId.equals("jvmprof")) {
			// Close the connection
			if (JvmProfController.DEBUG) {
				JvmProfController.getLogWriter().println(
						"JvmProfController: Got wrong handshake id \""
						+ handshakeId + "\".");
				JvmProfController.getLogWriter().println(
						"JvmProfController: Close the client connection.");
			}
			
			// set the error flag
			this.error = true;
			errorMessage = "Got wrong handshake id \""
						+ handshakeId + "\".";
			// The streams and socket are closed and the fields are nulled. finish() then skips the
			// error reply and does not close these resources a second time.
			reader.close();
			writer.close();
			clientConnection.close();
			clientConnection = null;
			reader = null;
			writer = null;
			
			if (JvmProfController.DEBUG) {
				JvmProfController.getLogWriter().println(
						"JvmProfController: Closed the client connection.");
			}
		} else {
			// write the handshake id "jvmprof" back
			if (JvmProfController.DEBUG) {
				JvmProfController.getLogWriter().println(
					"JvmProfController: Write handshake ID = jvmprof");
			}
			
			// write and flush the handshake id
			writer.write("jvmprof");
			writer.newLine();
			// The flush is needed because BufferedWriter would otherwise hold the echo while the
			// client waits for it.
			writer.flush();
			
			if (JvmProfController.DEBUG) {
				JvmProfController.getLogWriter().println(
					"JvmProfController: Successful handshake.");
			}
		}
	} /* performHandshake() */
	
	/**
	 * This method reads the settings of the jvmprof request.
	 * The first line which should be "settings", the JVM's process id to
	 * which the client wants to connect, the filename, where the profiling
	 * results should be stored and the name of the file from where the commands
	 * should be read.
	 * @throws IOException If an error occurred during reading the parameter
	 * 		settings.
	 */
	public void readSettings() throws IOException {
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Read parameter settings.");
		}
		
		// read a line
		String line = reader.readLine();
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Read setting = " + line);
		}
		
		// The first settings line must be exactly "settings". Otherwise the error is recorded
		// before throwing, so hasError() and getErrorMessage() reflect it.
		if (!line.equals("settings")) {
			errorMessage = "Error during reading the settings section";
			error = true;
			throw new IOException(errorMessage);
		}
		
		// read the process id
		try {
			// The pid line must be a plain decimal int. For example "1234" parses, while "1234 "
			// or "abc" becomes a recorded IOException.
			this.pid = Integer.parseInt(reader.readLine());
		} catch (NumberFormatException ex) {
			errorMessage = "Error during reading process identifier";
			error = true;
			throw new IOException(errorMessage);
		}
		
		// read the destination file for the profiling results
		this.prfFile = reader.readLine();
		
		// read the command filename
		line = reader.readLine();
		// The fourth line is either "end settings", which means no command file and commands come
		// over the socket, or a command filename followed by "end settings". For example,
		// settings, 1234, out.prf, cmds.txt, end settings sets cmdFilename to cmds.txt.
		if (!line.equals("end settings")) {
			this.cmdFilename = line;
			line = reader.readLine();
			if (!line.equals("end settings")) {
				errorMessage = "Error during reading settings section";
				error = true;
				throw new IOException(errorMessage);
			}
		}
		
		if (JvmProfController.DEBUG) {
			StringBuilder s = new StringBuilder("JvmProfController: "
					+ "Read settings successful -> ");
			s.append("Pid = ").append(this.pid);
			s.append("; PrfFile = ").append(this.prfFile);
			s.append("; CmdFile = " + this.cmdFilename);
			
			JvmProfController.getLogWriter().println(s);
		}
	} /* readSettings() */
	
	/**
	 * Gets the JVM's process identifier which was set through the settings
	 * section of the jvmprof request.
	 * @return the requested process id to which the client wants to connect
	 */
	public int getPid() {
		return this.pid;
	}
	
	/**
	 * Gets the destination filename for the profiling results which was set
	 * through the settings section of the jvmprof request.
	 * @return the destination filename for the profiling results
	 */
	public String getDestFile() {
		return this.prfFile;
	}
	
	/**
	 * This method executes the commands that were specified through the jvmprof
	 * request.
	 * @param execEnv The jvmprof execution environment.
	 * @throws IOException If an error occurred during executing commands.
	 */
	public void executeCommands(ExecutionEnvironment execEnv)
			throws IOException {
		
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Start executing commands.");
		}
		
		// get the input reader for reading from the specified commands file
		// or via socket connection
		BufferedReader br;
		// When a command file was given, the file is read with the platform default charset and
		// the socket reader is not used for commands.
		if (this.cmdFilename != null) {
			br = new BufferedReader(
					new InputStreamReader(new FileInputStream(cmdFilename)));
		} else {
			br = this.reader;
		}
		
		// one command is contained in one line; commands from the socket are
		// handled one at a time, commands from a file until the end or an error
		String line = null;
		while ((line = br.readLine()) != null) {
			// execute the command
			this.handleCommand(execEnv, line);
			
			// Unknown commands and failed executions make handleCommand() throw, which leaves this
			// loop. So error is seen here only when checkState() rejected a command without
			// throwing.
			if (error && cmdFilename != null) {
				/* immediately abort in case of an error in a file-command
				 * scenario, i.e. when the commands are read from a file
				 */
				stop = true;
			}
			// In socket mode each call handles at most one line. In file mode it runs until end of
			// file, an error or a stop. For example, a file whose first line is a trace command
			// before profiling was started stops after that line, and the rest are not read.
			if (error || stop || cmdFilename == null) { break; }
		} /* while (commands) */
	} /* executeCommands() */
	
	/**
	 * Returns whether the processing of requests should be stopped. This is
	 * the case after a stop profiling command was executed or when a command
	 * read from the commands file failed.
	 * @return <code>true</code> if the processing should be stopped,
	 * 		<code>false</code> otherwise.
	 */
	public boolean shouldStop() {
		// This reflects only the most recent command, since handleCommand() overwrites stop after
		// each successful execution.
		return stop;
	}
	
	/**
	 * Returns if an exception occurred during executing this request.
	 * @return <code>true</code> if an error occurred during executing this
	 * 		request, <code>false</code> otherwise.
	 */
	public boolean hasError() {
		return this.error;
	}
	
	/**
	 * Returns the error message in case that an error occurred during
	 * executing this request.
	 * @return the error message if exists.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	/**
	 * Sends a success or error message package to the client and closes the
	 * TCP client connection.
	 * @throws IOException The data stream could not be written or closed.
	 */
	public void finish() throws IOException {
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Finish request.");
		}
		
		try {
			if (!this.error) {
				if (JvmProfController.DEBUG) {
					JvmProfController.getLogWriter().println(
							"JvmProfController: Write success.");
				}
				
				// On success the reply is the single line "success". On error it is "error"
				// followed by the message line.
				writer.write("success");
				writer.newLine();
				writer.flush();
			} else {
				// The writer is null only after a failed handshake, and then no reply can be sent.
				if (writer != null) {
					writer.write("error");
					writer.newLine();
					writer.write(this.errorMessage);
					writer.newLine();
					writer.flush();
				}
			}
		} catch (IOException ex) {
			// The exception is rethrown unchanged. The finally block still closes the writer, the
			// reader and the socket in that order.
			throw ex;
		}
		finally {
			if (writer != null) {
				writer.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (clientConnection != null) {
				clientConnection.close();
			}
		}
		
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Finished request.");
		}
	} /* finish() */
	
	/**
	 * Looks up the given command and executes it if it is valid in the
	 * current state.
	 * @param execEnv the jvmprof execution environment
	 * @param command the command to handle
	 * @throws IOException The command does not exist or could not be executed
	 * 		successfully.
	 */
	private void handleCommand(ExecutionEnvironment execEnv, String command)
			throws IOException
	{
		if (JvmProfController.DEBUG) {
			JvmProfController.getLogWriter().println(
					"JvmProfController: Handle command: " + command);
		}
		
		// The registry resolves the whole line to a command. The arguments are then taken from the
		// same line using that command's opcode.
		JvmProfCommand cmd = this.cmdRegistry.getCommand(command);
		if (cmd == null) {
			if (JvmProfController.DEBUG) {
				JvmProfController.getLogWriter().println(
						"JvmProfController: Command does not exist.");
			}
			
			// set the error flag
			error = true;
			errorMessage = "Command does not exist: " + command;
			// throw an exception
			throw new IOException(this.errorMessage);
		} else {
			/* check if the command can be executed in the current state
			 * of the server, i.e. if profiling was already started and if
			 * a trace was already started and if so, were checked if the
			 * profiling command is valid in the current context
			 */
			if (!checkState(cmd)) {
				// A rejected command returns without throwing. checkState() has already set the
				// error flag and message, so callers must consult hasError().
				return;
			}
			// execute the command
			if (!cmd.execute(this.cmdRegistry.getArguments(
					command, cmd.getOpcode()), execEnv))
			{
				// set the error flag
				error = true;
				errorMessage = "Command was not executed successfully: "
						+ command;
				// throw an exception
				throw new IOException(this.errorMessage);
			}
			// This message is written even when DEBUG is off.
			JvmProfController.getLogWriter().println(
					"JvmProfController: Command executed successfully.");
			
			// stop is assigned rather than accumulated, so it is true only right after a
			// successful StopProfilingCommand.
			this.stop = cmd instanceof StopProfilingCommand;
		}
	} /* handleCommand() */
	
	/**
	 * Checks if the given command can be executed. If the command can not
	 * be executed then the error flag is set.
	 * @param cmd The profiling command.
	 * @return <code>true</code> iff the command can be executed, otherwise
	 * 			returns <code>false</code>.
	 */
	private boolean checkState(JvmProfCommand cmd) {
		// check if profiling was previously started
		if (!state.isProfilingStarted()
				&& !(cmd instanceof StartProfilingCommand))
		{
			// Until profiling has started, only StartProfilingCommand passes. checkState() only
			// reads the state and never records that profiling or a trace has started.
			error = true;
			errorMessage = "Before executing a profiling command, you have to "
				+ "start profiling using '"
				+ new StartProfilingCommand().getOpcode()
				+ "'.";
			return false;
		}
		
		/* check if a trace has already been started, if so check if further
		 * profiling activities, like starting another trace, are allowed
		 */
		if (state.isProfilingStarted() && state.isTraceStarted()
				&& (cmd instanceof StartAllocationTraceCommand
					|| cmd instanceof StartPerformanceHotspotTrace
					|| cmd instanceof StartMethodParameterTraceCommand
					|| cmd instanceof StartSynchronizationTraceCommand
					|| cmd instanceof StartIOTraceCommand))
		{
			// Only one trace may run at a time. For example, with an allocation trace running, any
			// start-trace command is rejected and the message names the running trace type.
			error = true;
			errorMessage = "It is not possible to start more than one "
				+ "trace at a time. The trace '"
				+ state.getStartedTraceType().toString()
				+ "' has already been started.";
			return false;
		}
		
		// it should not be possible to stop a trace which has not been started
		if (state.isProfilingStarted() && !state.isTraceStarted()
				&& (cmd instanceof StopAllocationTraceCommand
						|| cmd instanceof StopPerformanceHotspotTraceCommand
						|| cmd instanceof StopMethodParameterTraceCommand
						|| cmd instanceof StopSynchronizationTraceCommand
						|| cmd instanceof StopIOTraceCommand))
		{
			// A stop-trace command while no trace runs is rejected here, before the type
			// comparisons below.
			error = true;
			errorMessage = "No trace has been started.";
			return false;
		}
		
		// check if the trace that should be stopped was started
		if (cmd instanceof StopAllocationTraceCommand
				&& (state.getStartedTraceType()
				!= ProfilingTraceType.ALLOCATION_TRACE))
		{
			// Each stop command must match the running trace type. For example, with an I/O trace
			// running, StopAllocationTraceCommand fails with "Allocation Trace is not started."
			// Profiling has started and a trace is running by this point, since the earlier checks
			// returned otherwise.
			error = true;
			errorMessage = "Allocation Trace is not started.";
			return false;
		}
		
		// Same type match as above, for the performance hotspot trace.
		if (cmd instanceof StopPerformanceHotspotTraceCommand
				&& (state.getStartedTraceType()
				!= ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE))
		{
			error = true;
			errorMessage = "Performance Hotspot Trace is not started.";
			return false;
		}
		
		// Same type match, for the method parameter trace.
		if (cmd instanceof StopMethodParameterTraceCommand
				&& (state.getStartedTraceType()
				!= ProfilingTraceType.METHOD_PARAMETER_TRACE))
		{
			error = true;
			errorMessage = "Method Parameter Trace is not started.";
			return false;
		}
		
		// Same type match, for the synchronization trace.
		if (cmd instanceof StopSynchronizationTraceCommand
				&& (state.getStartedTraceType()
				!= ProfilingTraceType.SYNCHRONIZATION_TRACE))
		{
			error = true;
			errorMessage = "Synchronization Trace is not started.";
			return false;
		}
		
		// Same type match, for the I/O trace.
		if (cmd instanceof StopIOTraceCommand
				&& (state.getStartedTraceType()
				!= ProfilingTraceType.IO_TRACE))
		{
			error = true;
			errorMessage = "I/O Trace is not started.";
			return false;
		}
		
		// check if a snapshot of profiling results can be created
		if (cmd instanceof CreateSnapshotCommand && !state.isTraceStarted()) {
			// A snapshot needs a running trace, even when profiling has started.
			error = true;
			errorMessage = "No trace has been started.";
			return false;
		}
		
		// Every other command passes, including a repeated StartProfilingCommand after profiling
		// has started.
		return true;
	}
	
	/**
	 * Sets the error flag and the error message, unless an error has
	 * already been recorded.
	 * @param e the thrown Exception
	 */
	public void exceptionOccurred(Exception e) {
		// The first recorded error wins. When an IOException thrown by readSettings() or
		// handleCommand() reaches here, its more specific message, already stored, is kept.
		if (!this.error) {
			error = true;
			// An exception without a message still yields a readable text. For example, a
			// NullPointerException with a null message is reported as "NullPointerException".
			errorMessage = e.getMessage() == null
					// in case of null message, at least show the exception type
					? e.getClass().getSimpleName()
					: e.getMessage();
		}
	}
} /* class Request */
