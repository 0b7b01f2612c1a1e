/*
 * Runs an interactive profiling console: it picks a target process or system number, then loops
 * reading lines and running commands from the registry. start builds the reader and host
 * connection, and selectCluster stores the chosen ClusterConnection. Only after that do
 * commandLoop and the getVm methods read it. Profiling commands are not executed in this JVM; they
 * are forwarded as raw lines through one lazily created JvmProfNonInteractive, which start closes
 * when input ends. Other commands run locally with this console passed in as their environment.
 */
package com.sap.jvm.tools.profiling.jvmprof;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.tools.profiling.jvmprof.command.Argument;
import com.sap.jvm.tools.profiling.jvmprof.command.CommandRegistry;
import com.sap.jvm.tools.profiling.jvmprof.command.JvmProfCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.ProfilingCommand;
import com.sap.jvm.tools.profiling.jvmprof.command.StartProfilingCommand;
import com.sap.jvm.tools.monitor.jvmmon.console.ConsoleReader;
import com.sap.jvm.tools.profiling.jvmprof.controller.ConnectionState;
import com.sap.jvm.tools.profiling.jvmprof.exception.InvalidArgumentException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * The command console implementation of the <code>ExecutionEnvironment</code> which initially couples the commands with
 * the actual execution environment currently used.
 */
public final class JvmProfConsole implements ExecutionEnvironment {

	/**
	 * Yields the given number string padded with white spaces, e.g., white spaces get added at the left side.
	 *
	 * @param number The current number.
	 * @param length The desired length.
	 * @return The padded string of the number.
	 */
	public static String getPaddedNumber(int number, int length) {
		// Left-pads with spaces only up to length. For example, 42 with length 5 gives "   42". A
		// number whose digits already reach length is returned unchanged.
		String numberString = String.valueOf(number);
		String result = ""; //$NON-NLS-1$
		for (int k = numberString.length(); k < length; k++) {
			result += " "; //$NON-NLS-1$
		}

		return result + numberString;
	}

	private ConsoleReader input;
	private ClusterConnection connection;
	/**
	 * Holds only lines typed directly whose handleCommand returned true; lines replayed with "!"
	 * are not appended again.
	 */
	private ArrayList<String> history = new ArrayList<String>();
	private CommandRegistry cmdRegistry = new CommandRegistry();
	private JvmProfNonInteractive jvmProfNonInteractive;

	/**
	 * Start the console.
	 *
	 * @param args The command line arguments.
	 */
	public void start(CommandLineArguments args) {
		// The reader gets the registry, and selectCluster also prompts through it, so it must
		// exist before cluster selection.
		input = new ConsoleReader(cmdRegistry);
		HostConnection hostConnection;

		try {
			hostConnection = new HostConnection(null, -1);
		} catch (RemoteException re) {
			re.printStackTrace();
			return;
		}

		try {
			//Choose the target cluster, exit if no cluster selected
			if (selectCluster(hostConnection, args) == false)
				return;

			//Started the loop asking the user to enter and executing commands.
			commandLoop();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// Reached once commandLoop sees end of input, or after a failed selection or I/O error. It
		// is null unless a profiling command was sent.
		if (jvmProfNonInteractive != null) {
			jvmProfNonInteractive.close();
		}
	}

	public ConsoleReader getInput() {
		return input;
	}

	public ClusterConnection getClusterConnection() {
		return connection;
	}

	public ArrayList<String> getHistory() {
		return history;
	}

	/**
	 * @return the currently registered commands.
	 */
	public ArrayList<JvmProfCommand> getCommands() {
		return cmdRegistry.getCommands();
	}

	/**
	 * @param args argument list which may contain vm specific parameter
	 * @return the VM the next command should be executed on or null if it cannot be determined
	 */
	public Vm getVm(Argument[] args) {

		// For a process cluster the single connected VM is used and any "vm" argument is ignored.
		if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
			return getClusterConnection().getVm();
		} else if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
			int vm = -1;
			Vm[] vms = getClusterConnection().getVms();

			// With exactly one VM no index is needed, so the user is not prompted.
			if (vms.length == 1) {
				return vms[0];
			}

			String vmIndexValue = getArgumentValue("vm", args);

			// The "vm" argument is tried first, then the user is prompted. A number that matches
			// no VM index resets vmIndexValue and prompts again. A non-number, -1 or a read
			// failure sets vm to -1, which ends the loop with null.
			do {
				try {
					if (vmIndexValue == null) {
						System.out.print("VM => "); //$NON-NLS-1$
						vmIndexValue = getInput().readLine();
					}
					vm = Integer.parseInt(vmIndexValue);
					vmIndexValue = null;
				} catch (NumberFormatException e) {
					vm = -1;
				} catch (IOException ex) {
					vm = -1;
				}

				if (vm >= 0) {
					for (int i = 0; i < vms.length; i++) {
						try {
							// VMs whose state cannot be read are skipped rather than ending the
							// search.
							if (vms[i].getStateInfo().getVmIndex() != vm) {
								continue;
							}

							return vms[i];
						} catch (InvalidVmException e) {
							continue;
						}
					}
				}
			} while (vm != -1);
		}

		return null;
	}

	/**
	 * @param index the index of the VM
	 * @return the VM the next command should be executed on or null if it cannot be determined
	 */
	public Vm getVm(int index) {

		// As in getVm(Argument[]), a process cluster ignores the index.
		if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
			return getClusterConnection().getVm();
		}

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
				continue;
			}
		}

		return null;
	}

	public Vm[] getVms() {
		return connection.getVms();
	}

	/**
	 * These environment members have no state behind them in the console and return null.
	 */
	public Connection getConnection() {
		return null;
	}

	public ProfilingCapabilities getCapabilities() {
		return null;
	}

	public ConnectionState getConnectionState() {
		return null;
	}

	public String executeAndWait(Command cmd) {
		throw new UnsupportedOperationException("Execute and wait is not supported.");
	}

	/**
	 * Read commands from user input and execute them. This is the main loop of the console.
	 *
	 * @throws IOException If an I/O error occurs.
	 */
	private void commandLoop() throws IOException {
		String line;

		// readLine(false) returning null, as at end of input, ends the loop and so the session.
		while ((line = input.readLine(false)) != null) {
			try {
				if (line.trim().length() == 0) {
					continue;
				} else if ("!!".equals(line) || "!".equals(line)) {
					if (history.size() > 0) {
						String lastLine = history.get(history.size() - 1);
						System.out.println(lastLine);
						handleCommand(lastLine);
					}
				} else if (line.startsWith("!") && line.length() > 1) {
					String pattern = line.substring(1);

					// "!n" with n a valid zero-based history index reruns that entry. Otherwise,
					// including a negative or out-of-range number, the text after "!" is used as a
					// prefix, searched from the newest entry back. For example, with history
					// ["start dest=a", "stop"], "!0" and "!st" both rerun "start dest=a".
					int historyPos = -1;
					try {
						historyPos = Integer.parseInt(pattern);
					} catch (NumberFormatException ex) {
					}

					if (historyPos >= 0 && historyPos < history.size()) {
						String lastLine = history.get(historyPos);
						System.out.println(lastLine);
						handleCommand(lastLine);
					} else {
						for (int i = history.size() - 1; i >= 0; i--) {
							String lastLine = history.get(i);
							if (lastLine.startsWith(pattern)) {
								System.out.println(lastLine);
								handleCommand(lastLine);
								break;
							}
						}
					}
				} else {
					// Unknown commands return false, so they are never stored in history.
					if (handleCommand(line)) {
						history.add(line);
					}
				}
			} catch (InvalidArgumentException ex) {
				// Only argument errors are reported and the loop goes on; IOException leaves the
				// loop and reaches start.
				System.out.println("Command execution failed: " + ex.getMessage());
			}
		}
	}

	private boolean selectCluster(HostConnection hostConnection, CommandLineArguments args) throws IOException {
		int attachableClusters = 0;

		// A pid or system number given on the command line skips listing and prompting. Either one
		// that does not exist ends the JVM with status 1.
		if (args.getPid() != -1) {
			if (Utils.existsProcess(args.getPid()) == false) {
				System.err.println("Cannot attach to process: " + args.getPid() + "." ); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(1);
			}
			connection = new ClusterConnection(hostConnection, args.getPid(), ClusterType.CLUSTER_TYPE_PROCESS);
			return true;
		} else if (args.getSystemNumber() >= 0) {
			// The connection is stored before the system is checked; if the check fails the JVM
			// exits anyway.
			connection = new ClusterConnection(hostConnection, args.getSystemNumber(), ClusterType.CLUSTER_TYPE_INSTANCE);

			if (Utils.existsSystem(args.getSystemNumber()) == false) {
				System.err.println("Cannot attach to system: " + args.getSystemNumber() + "." ); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(1);
			}
			return true;
		}

		ClusterInfo[] clusterInfo = hostConnection.getClusterInfo();

		for (int i = 0; i < clusterInfo.length; i++) {
			if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
				ProcessClusterInfo pci = (ProcessClusterInfo)clusterInfo[i];
				// Locally, the console's own process is left out of the list, while a remote host
				// lists every process.
				if (hostConnection.isRemoteConnection() || pci.getProcessId() != VmInfo.getStateInfo().getPid()) {
					if (pci.isAttachable()) {
						Vm vm = hostConnection.getVm(pci.getProcessId());
						if (vm == null) {
							continue;
						}
						try {
							System.out.println("Process " + getPaddedNumber(pci.getProcessId(), 12) + " (Java arguments: " + vm.getStartInfo().getJavaArguments() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						} catch (InvalidVmException e) {
						}
						attachableClusters++;
					} else {
						System.out.println("Process " + getPaddedNumber(pci.getProcessId(), 12) + " ERROR: Version mismatch");//$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} else if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
				InstanceClusterInfo ici = (InstanceClusterInfo) clusterInfo[i];
				if (ici.isAttachable()) {
					System.out.println("Systemnumber " + getPaddedNumber(ici.getInstanceId(), 7)); //$NON-NLS-1$
					attachableClusters++;
				} else {
					System.out.println("Systemnumber " + getPaddedNumber(ici.getInstanceId(), 7) + " ERROR: Version mismatch"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				// One cluster of an unknown type aborts the whole selection.
				System.out.println("Unknown cluster type " + clusterInfo[i].getType()); //$NON-NLS-1$
				return false;
			}
		}

		int id = -1;
		ClusterType type = ClusterType.CLUSTER_TYPE_UNKNOWN;
		if (attachableClusters == 0) {
			System.out.println("No VMs running");
			return false;
		}

		// With one attachable cluster it is picked without prompting. A local process entry only
		// breaks the loop when it is not this console's own pid.
		if (attachableClusters == 1) {
			for (int i = 0; i < clusterInfo.length; i++) {
				if (clusterInfo[i].isAttachable()) {
					type = clusterInfo[i].getType();
					if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
						id = ((ProcessClusterInfo)clusterInfo[i]).getProcessId();
						if (hostConnection.isRemoteConnection() || id != VmInfo.getStateInfo().getPid()) {
							break;
						}
					} else {
						if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
							id = ((InstanceClusterInfo)clusterInfo[i]).getInstanceId();
						}
						break;
					}
				}
			}
		} else {
			boolean isValid = false;
			// The prompt repeats until an entry matches an attachable process id or system number.
			// End of input sets id to -1 and stops. A non-numeric entry leaves id as it was, so
			// before any number has been read it stays -1 and the loop ends.
			do {
				try {
					System.out.print("Systemnumber / Process => ");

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
								if (id == ((ProcessClusterInfo)clusterInfo[i]).getProcessId()) {
									type = ClusterType.CLUSTER_TYPE_PROCESS;
									isValid = true;
									found++;
								}
							} else if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
								if (id == ((InstanceClusterInfo)clusterInfo[i]).getInstanceId()) {
									type = ClusterType.CLUSTER_TYPE_INSTANCE;
									isValid = true;
									found++;
								}
							}
						}
					}

					// The same number can be both a pid and a system number. Choice 0 means the
					// system number, and any other number means the process.
					if (found > 1) {
						System.out.println("Id " + id + " is ambiguous.");
						System.out.println(" 0: Systemnumber");
						System.out.println(" 1: Process");
						int choice = Integer.parseInt(input.readLine().trim());
						type = (choice == 0) ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
					}
				} catch (NumberFormatException ex) {
				}
			} while (isValid == false && id != -1);
		}

		// The connection is stored even when id is -1; the returned false then makes start return
		// without entering commandLoop.
		connection = new ClusterConnection(hostConnection, id, type);

		return (id != -1);
	}

	private boolean handleCommand(String line) throws IOException, InvalidArgumentException {
		JvmProfCommand cmd = cmdRegistry.getCommand(line);

		if (cmd == null) {
			return (false);
		}

		Argument[] args = cmdRegistry.getArguments(line, cmd.getOpcode());
		// A sole "-help" argument only prints the command's detailed help and counts as handled.
		if (args != null && args.length == 1 && args[0].getKey().equals("-help")) {
			System.out.println(cmd.getDetailedHelpText());
			return true;
		}

		// Profiling commands are forwarded to the controller instead of executed here, so their
		// execute method is not called from this console.
		if (cmd instanceof ProfilingCommand) {
			return handleProfilingCommand((ProfilingCommand)cmd, line);
		}

		return(cmd.execute(args, this));
	}

	/**
	 * Sends the given raw command line to the controller process.
	 *
	 * @param command The command which has been entered. Not null.
	 * @param line The raw line the was entered
	 * @return true if the command was sent successfully
	 */
	private boolean handleProfilingCommand(ProfilingCommand command, String line) throws InvalidArgumentException {
		// Only start commands need a destination file; every other profiling command sends this
		// placeholder name as the destination.
		String tmpPrfFilename = "NO_FILE"; //$NON-NLS-1$
		Argument[] args = cmdRegistry.getArguments(line, command.getOpcode());
		if (command instanceof StartProfilingCommand) {
			tmpPrfFilename = getArgumentValue("dest", args); //$NON-NLS-1$
			if (tmpPrfFilename == null) {
				throw new InvalidArgumentException("The 'dest' argument to specify the file store for the profiled data is missing.\n" + command.getDetailedHelpText());
			}
		}
		// When no VM can be chosen the command is not sent and counts as unhandled, so it is not
		// stored in history.
		Vm vm = getVm(args);
		if (vm == null) {
			return false;
		}

		//initialize command argument required parameters for the profiling
		if (jvmProfNonInteractive == null) {
			// Created on the first profiling command that is sent and reused afterwards. sendCommand
			// closes its streams after each command.
			jvmProfNonInteractive = new JvmProfNonInteractive();
		}
		try {
			// sendCommand connects to or starts the controller, writes the pid and file settings,
			// sends the raw line and waits for the reply. It returns false when the reply is not
			// "success".
			return jvmProfNonInteractive.sendCommand(vm.getStateInfo().getPid(), tmpPrfFilename, line);
		} catch (InvalidVmException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Keys are matched exactly and case-sensitively; the first match wins, and a null argument
	 * array yields null.
	 */
	private String getArgumentValue(String key, Argument[] args) {
		if (args == null) {
			return null;
		}

		for (int i = 0; i < args.length; i++) {
			if (args[i].getKey().equals(key)) {
				return args[i].getValue();
			}
		}
		return null;
	}
}
