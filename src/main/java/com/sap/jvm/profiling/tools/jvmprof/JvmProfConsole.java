package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.tools.jvmprof.command.Argument;
import com.sap.jvm.profiling.tools.jvmprof.command.CommandRegistry;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;
import com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand;
import com.sap.jvm.profiling.tools.jvmprof.controller.Request;
import com.sap.jvm.profiling.tools.jvmprof.controller.RequestHandler;
import com.sap.jvm.profiling.tools.jvmprof.exception.InvalidArgumentException;
import com.sap.jvm.tools.console.ConsoleReader;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * This class hosts all functionality of the console.
 */
public final class JvmProfConsole implements ExecutionEnvironment {

	/** Reader for the user console inputs */
	private ConsoleReader          input;

	/** The connection to the selected vm or system */
	private ClusterConnection      connection;

	/** The component encapsulating all commands */
	private CommandRegistry        cmdRegistry = new CommandRegistry();

	/**
	 * Returns a string representing the padded version of {@code number}.
	 */
	public static String getPaddedNumber(int number, int length) {
		// Pads on the left with spaces up to length, e.g. (42, 5) gives "   42"; a number already
		// as long as length or longer is returned unpadded.
		String numberString = String.valueOf(number);
		String padding = "";
		for (int k = numberString.length(); k < length; k++) {
			padding = padding + " ";
		}
		return padding + numberString;
	}

	/**
	 * Starts jvmprofcons.
	 * 
	 * @param args
	 *            The console arguments.
	 */
	public void startInteractive(CommandLineArguments args) {

		// Connect to the local host
		HostConnection hostConnection;
		// The reader must exist before selectCluster, which may prompt the user for a system
		// number or process id.
		input = new ConsoleReader(cmdRegistry);
		try {
			// If the host connection fails, the stack trace is printed and the console never
			// starts.
			hostConnection = new HostConnection(null, -1);
		} catch (RemoteException re) {
			re.printStackTrace();
			return;
		}
		try {
			// A false result means selection was aborted or nothing is attachable, so the command
			// loop is skipped.
			if (!selectCluster(hostConnection, args)) {
				return;
			}
			commandLoop();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Starts jvmprof as command execution engine on dedicated VM.
	 * 
	 * @param args
	 *            The jvmprof arguments.
	 */
	public void startNonInteractive(CommandLineArguments args) {
		int pid = args.getPid();
		// -1 means no pid was given; the VM is then looked up by system number and vm index.
		if (pid == -1) {
			pid = Utils.getPid(args.getSystemNumber(), args.getVmId());
		}
		// Utils.getPid returns -1 when no VM matches, so any negative pid aborts here.
		if (pid < 0) {
			System.err.println("Cannot not find the specified vm (instance number: " + args.getSystemNumber()
										   + ",vm index: " + args.getVmId() + ").");
			return;
		}

		if (JvmProf.DEBUG) {
			JvmProf.getLogWriter().println("JvmProf parameter settings: ");
			JvmProf.getLogWriter().print("pid = " + String.valueOf(pid));
			JvmProf.getLogWriter().print(", prfFileName = " + args.getDestinationFilename());
			JvmProf.getLogWriter().println(", cmdFileName = " + args.getCommandFilename());
		}

		// Stays null on success; any failure from the missing file, I/O or the request itself ends
		// up here and is printed once.
		String error = null;
		File cmdFile = new File(args.getCommandFilename());
		if (cmdFile.exists()) {
			try {
				Request request = new Request(pid, cmdFile, args.getDestinationFilename());
				new RequestHandler().handleRequest(request);
				// The handler reports failures through the request rather than by throwing.
				error = request.getErrorMessage();
			} catch (IOException e) {
				error = e.getMessage();
			}
		} else {
			error = "Command file '" + args.getCommandFilename() + "' does not exist.";
		}
		if (error != null) {
			System.err.println("Failure during command processing: " + error);
		}
	}

	/**
	 * Returns the reader instance for console inputs.
	 * 
	 * @return The console reader.
	 */
	public ConsoleReader getInput() {
		return input;
	}

	/**
	 * Returns the connection to the selected vm or system.
	 * 
	 * @return The cluster connection.
	 */
	public ClusterConnection getClusterConnection() {
		return connection;
	}

	/**
	 * Returns an array containing the previously entered commands.
	 * 
	 * @return list of commands.
	 */
	public String[] getHistory() {
		return input.getHistory();
	}

	/**
	 * @return the list of commands
	 */
	public ArrayList<JvmProfCommand> getCommands() {
		return cmdRegistry.getCommands();
	}

	/**
	 * Returns the handle to the selected VM.
	 * <p>
	 * If this console is connected to a JVM process, a single VM handle will be
	 * returned. Otherwise, the handle of the VM with the vm index provided in
	 * the command line argument array, will be returned. If no VM with the
	 * specified vm index is found, the user will be asked to select the vm
	 * manually.
	 * 
	 * @param args
	 *            the command line arguments (may be <code>null</code>).
	 * @return the handle to the selected VM.
	 */
	public Vm getVm(Argument[] args) {
		// A process connection has exactly one VM, so the arguments are ignored.
		if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
			return getClusterConnection().getVm();
		}
		if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
			int vm = -1;
			Vm[] vms = getClusterConnection().getVms();
			if (vms.length == 1) {
				return vms[0]; // Don't bother the user if only one vm exists
			}

			// A "vm" argument is tried first; the user is prompted only if it is missing or
			// matches no VM.
			String vmIndexValue = getArgumentValue("vm", args);
			do {
				try {
					if (vmIndexValue == null) {
						System.out.print("VM => ");
						vmIndexValue = getInput().readLine();
					}
					vm = Integer.parseInt(vmIndexValue);
					// Cleared so that a value that matches no VM leads to a prompt on the next
					// pass instead of being retried forever.
					vmIndexValue = null;
				} catch (NumberFormatException e) {
					// Non-numeric input, and end of input (parseInt of null), set -1 and end the
					// loop, so getVm returns null.
					vm = -1;
				} catch (IOException ex) {
					vm = -1;
				}
				// -1 ends the loop, but another negative number keeps prompting without searching.
				if (vm >= 0) {
					for (int i = 0; i < vms.length; i++) {
						try {
							// VMs whose state cannot be read are skipped, not treated as a match.
							if (vms[i].getStateInfo().getVmIndex() != vm) {
								continue;
							}
							return vms[i];
						} catch (InvalidVmException e) {
							// Ignore VM
						}
					}
				}
			} while (vm != -1);
		}
		// Reached when the user aborts or the connection is neither a process nor an instance.
		return null;
	}

	/**
	 * Returns the VM with the specified {@code index}, or {@code null} if there
	 * is no such VM.
	 * <p>
	 * If the current connection is to a java process, the corresponding VM will
	 * be returned
	 * 
	 * @param index
	 *            The VMs index. Must be provided if a system number has been
	 *            provided on startup, otherwise it will be ignored.
	 * 
	 * @return the VM
	 */
	public Vm getVm(int index) {
		if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
			return getClusterConnection().getVm();
		}
		// The index is checked only for instance connections; a process connection ignores it.
		if (index < 0) {
			return null;
		}
		Vm[] vms = getClusterConnection().getVms();
		for (int i = 0; i < vms.length; i++) {
			try {
				if (vms[i].getStateInfo().getVmIndex() != index) {
					continue;
				}
				return vms[i];
			} catch (InvalidVmException e) {
				// Ignore this VM
			}
		}
		return null;
	}

	/**
	 * Returns an array containing the handles to all VMs.
	 * 
	 * @return VM handles.
	 */
	public Vm[] getVms() {
		return connection.getVms();
	}

	/**
	 * Returns the connection to the VM set.
	 * 
	 * @return always {@code null}.
	 */
	public Connection getConnection() {
		// not used in jvmprofcons
		return null;
	}

	/**
	 * Profiling capabilities are not provided by the console.
	 * 
	 * @return always {@code null}
	 */
	public ProfilingCapabilities getCapabilities() {
		return null;
	}

	/**
	 * Not supported by the console.
	 * 
	 * @param cmd
	 *            The command to be executed.
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public String executeAndWait(Command cmd) {
		throw new UnsupportedOperationException("Execute and wait is not supported.");
	}

	/**
	 * Not supported by the console.
	 * 
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public String getErrorMessage() {
		throw new UnsupportedOperationException("getErrorMessage is not supported.");
	}

	/**
	 * Not supported by the console.
	 * 
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public String getDefaultDestFile() {
		throw new UnsupportedOperationException("getDefaultDestFile is not supported.");
	}

	/**
	 * Not supported by the console.
	 * 
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public int getPid() {
		throw new UnsupportedOperationException("getPid is not supported.");
	}

	/*
	 * C O N S O L E I N T E R N A L S
	 */

	/**
	 * Runs the incoming commands in a loop.
	 * 
	 * @throws IOException
	 */
	private void commandLoop() throws IOException {
		String line;
		// readLine returns null at end of input, which ends the console.
		while ((line = input.readLine(false)) != null) {
			try {
				if (line.trim().length() == 0) {
					continue;
				}
				if (input.isHistoryCommand(line)) {
					// Expands a history reference; null means it could not be resolved, and the
					// line is skipped.
					line = input.getHistoryCommand(line);
					if (line == null) {
						continue;
					}
					// Echoes the expanded command so the user sees what actually runs.
					System.out.println(line);
				}

				// I/O and argument errors are printed per command, so one failing command does not
				// end the loop.
				try {
					handleCommand(line);
				} catch (IOException e) {
					System.err.println(e.getMessage());
				}
			} catch (InvalidArgumentException ex) {
				System.out.println("Command execution failed: " + ex.getMessage());
			}
		}
	}

	/**
	 * 
	 * This method is invoked immediately after the console has been started and
	 * lets the user choose to which VM it wants to connect. The user may choose
	 * from:
	 * <ul>
	 * <li>a JVM process, identified by the process id and will be returned
	 * without prompting the user to choose a system or VM.
	 * <li>a system, identified by the system number.
	 * </ul>
	 * 
	 * @param hostConnection
	 *            The host connection.
	 * @return {@code false} if the cluster selection was aborted, otherwise
	 *         {@code true}.
	 * @throws IOException
	 */
	private boolean selectCluster(HostConnection hostConnection, CommandLineArguments args) throws IOException {
		int attachableClusters = 0;

		int id;
		ClusterType type;

		if (args.getPid() != -1) {
			if (!Utils.existsProcess(args.getPid())) {
				System.err.println("Cannot attach to process: " + args.getPid() + ".");
				// Terminates the whole JVM rather than returning false.
				System.exit(1);
			}
			// Process cluster given as command line argument
			connection = new ClusterConnection(hostConnection, args.getPid(), ClusterType.CLUSTER_TYPE_PROCESS);
			return true;
		}

		// If the system number has been passed as command line attribute, we
		// will not prompt for the system.
		if (args.getSystemNumber() >= 0) {
			connection = new ClusterConnection(hostConnection, args.getSystemNumber(),
											   ClusterType.CLUSTER_TYPE_INSTANCE);
			if (!Utils.existsSystem(args.getSystemNumber())) {
				System.err.println("Cannot attach to system: " + args.getSystemNumber() + ".");
				System.exit(1);
			}
			return true;
		}

		// Get cluster info for all clusters running on this host
		ClusterInfo[] clusterInfo = hostConnection.getClusterInfo();

		for (int i = 0; i < clusterInfo.length; i++) {
			if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
				ProcessClusterInfo pci = (ProcessClusterInfo) clusterInfo[i];
				// The console's own process is skipped only on a local connection, where pids
				// refer to this host.
				if (!hostConnection.isRemoteConnection() && pci.getProcessId() == InspectorNatives.getOwnProcessId()) {
					// don't list self
					continue;
				}
				// Attachable processes are counted only if a VM handle is obtained, even when
				// their Java arguments cannot be printed.
				if (pci.isAttachable()) {
					Vm vm = hostConnection.getVm(pci.getProcessId());
					if (vm != null) {
						try {
							System.out.println("Process " + getPaddedNumber(pci.getProcessId(), 12) + " (Java arguments: "
											   + vm.getStartInfo().getJavaArguments() + ")");
						} catch (InvalidVmException e) {
							// ignore this VM
						}
						attachableClusters++;
					}
				} else {
					// Non-attachable entries are listed for information but never counted.
					System.out.println("Process " + getPaddedNumber(pci.getProcessId(), 12) + " ERROR: Version mismatch");
				}
				continue;
			}
			if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
				InstanceClusterInfo ici = (InstanceClusterInfo) clusterInfo[i];
				if (ici.isAttachable()) {
					System.out.println("Systemnumber " + getPaddedNumber(ici.getInstanceId(), 7));
					attachableClusters++;
				} else {
					System.out.println("Systemnumber " + getPaddedNumber(ici.getInstanceId(), 7) + " ERROR: Version mismatch");
				}
				continue;
			}
			System.out.println("Unknown cluster type " + clusterInfo[i].getType());
			// Any unknown cluster type aborts the whole selection.
			return false;
		}

		id = -1;
		type = ClusterType.CLUSTER_TYPE_UNKNOWN;

		// With exactly one attachable entry it is picked without prompting; with more the user
		// must choose.
		if (attachableClusters == 0) {
			System.out.println("No VMs running");
			return false;
		} else if (attachableClusters == 1) {
			for (int i = 0; i < clusterInfo.length; i++) {
				// Picks the first attachable entry. The own process is excluded again here because
				// it was left out of the count above even though it may be attachable.
				if (clusterInfo[i].isAttachable()) {
					type = clusterInfo[i].getType();
					if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
						id = ((ProcessClusterInfo) clusterInfo[i]).getProcessId();
						if (!hostConnection.isRemoteConnection() && id == InspectorNatives.getOwnProcessId()) {
							// do not profile own profiling process
							continue;
						}
					} else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
						id = ((InstanceClusterInfo) clusterInfo[i]).getInstanceId();
					}
					break;
				}
			}
		} else {
			boolean isValid = false;
			do {
				try {
					System.out.print("Systemnumber / Process => ");
					// Non-numeric input is ignored and the prompt repeats; entering -1 leaves the
					// loop and aborts.
					String value = input.readLine();
					if (value == null) {
						id = -1;
						break;
					}
					id = Integer.parseInt(value);
					int found = 0;
					for (int i = 0; i < clusterInfo.length; i++) {
						if (clusterInfo[i].isAttachable()) {
							if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
								if (id == ((ProcessClusterInfo) clusterInfo[i]).getProcessId()) {
									type = ClusterType.CLUSTER_TYPE_PROCESS;
									isValid = true;
									found++;
								}
							} else if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
								if (id == ((InstanceClusterInfo) clusterInfo[i]).getInstanceId()) {
									type = ClusterType.CLUSTER_TYPE_INSTANCE;
									isValid = true;
									found++;
								}
							}
						}
					}
					// A process id can equal a system number; only then does the user choose the
					// type.
					if (found > 1) {
						System.out.println("Id " + id + " is ambiguous.");
						System.out.println(" 0: Systemnumber");
						System.out.println(" 1: Process");
						int choice = Integer.parseInt(input.readLine().trim());
						// Any choice other than 0 selects the process.
						type = (choice == 0) ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
					}
				} catch (NumberFormatException e) {
					// ignore
				}
			} while (!isValid && id != -1);
		}
		// The connection is created even when id is -1; the caller must check the return value.
		connection = new ClusterConnection(hostConnection, id, type);
		return id != -1;
	}

	/**
	 * Handles the specified command.
	 * 
	 * @param line
	 *            command text.
	 * @return {@code true} if the command was handled successfully
	 * @throws IOException
	 * @throws InvalidArgumentException
	 */
	private boolean handleCommand(String line) throws IOException, InvalidArgumentException {
		// Unknown commands are ignored and yield false, with no message.
		JvmProfCommand cmd = cmdRegistry.getCommand(line);
		if (cmd == null) {
			return false;
		}

		Argument[] args = cmdRegistry.getArguments(line, cmd.getOpcode());
		// A lone "-help" argument prints help instead of running the command.
		if (args != null && args.length == 1 && args[0].getKey().equals("-help")) {
			System.out.println(cmd.getDetailedHelpText());
			return true;
		}

		// Profiling commands go to the VM through a request built from the raw line; all others
		// run locally against this console.
		if (cmd instanceof ProfilingCommand) {
			return handleProfilingCommand((ProfilingCommand) cmd, line);
		}
		return cmd.execute(args, this);
	}

	/**
	 * Executes a profiling command on the selected VM.
	 * 
	 * @param command
	 *            to be executed.
	 * @param line
	 *            command text.
	 * @return {@code true} if the execution is successfully finished,
	 *         {@code false} otherwise.
	 * @throws InvalidArgumentException
	 */
	private boolean handleProfilingCommand(ProfilingCommand command, String line) throws InvalidArgumentException {
		// Arguments are parsed again here only to find the optional "vm" key.
		Argument[] args = cmdRegistry.getArguments(line, command.getOpcode());
		Vm vm = getVm(args);
		if (vm == null) {
			System.err.println("Invalid VM handle. Is the VM still running?");
			return false;
		}

		try {
			// getStateInfo throws InvalidVmException if the VM ended after it was selected.
			Request request = new Request(vm.getStateInfo().getPid(), line);
			new RequestHandler().handleRequest(request);
			if (request.hasError()) {
				System.err.println(request.getErrorMessage());
			}
			// An error message is printed once, and success is only reported when the request has
			// no error.
			return !request.hasError();
		} catch (InvalidVmException ex) {
			System.err.println("Invalid VM handle. Is the VM still running?");
			return false;
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns the value of the argument with the specified key.
	 * 
	 * @param key
	 *            The argument's key.
	 * @param args
	 *            The arguments.
	 * @return The argument's value or {@code null} if no value is available for
	 *         the key or no key is found.
	 */
	private String getArgumentValue(String key, Argument[] args) {
		if (args == null) {
			return null;
		}
		for (int i = 0; i < args.length; i++) {
			// The first argument with a matching key wins; later duplicates are ignored.
			if (args[i].getKey().equals(key)) {
				return args[i].getValue();
			}
		}
		return null;
	}

	/**
	 * Responses are not kept by the console.
	 * 
	 * @return always {@code null}
	 */
	public Response getLastResponse() {
		return null;
	}

	/**
	 * Not supported by the console.
	 * 
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public void cancel() throws IOException {
		throw new UnsupportedOperationException("cancel() is not supported.");
	}

	/**
	 * Not supported by the console.
	 * 
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public boolean isCancelled() {
		throw new UnsupportedOperationException("isCancelled() is not supported.");
	}

	/**
	 * Not supported by the console.
	 * 
	 * @param batchMode
	 *            true or false.
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public void setBatchMode(boolean batchMode) {
		throw new UnsupportedOperationException("setBatchMode() is not supported.");
	}

	/**
	 * Not supported by the console.
	 * 
	 * @throws UnsupportedOperationException
	 *             always.
	 */
	public boolean isBatchMode() {
		throw new UnsupportedOperationException("isBatchMode() is not supported.");
	}

}
