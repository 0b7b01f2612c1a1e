/*
 * Runs the jvmprof console in one of two modes. In interactive mode it attaches to a process or
 * system, then reads lines, resolves history references and dispatches each command. In
 * non-interactive mode it works out a pid and hands a command file to a RequestHandler.
 * selectCluster must run before the command loop, because it sets the connection that getVm,
 * getVms and getClusterConnection read. Commands found in the CommandRegistry either run locally
 * with this console as their environment or, for ProfilingCommand instances, are wrapped in a
 * Request for the pid of the chosen VM. Only lines typed directly whose command succeeds are added
 * to the history that the ! syntax replays.
 */
package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmInfo;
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
 * The Interface between the jvmprof user and the profiling agent.
 * 
 */
public final class JvmProfConsole implements ExecutionEnvironment {

  /**
   * Converts an integer to a String; if the length is less than padLength,
   * blanks are added in front
   */
  public static String getPaddedNumber(int number, int padLength) {
    // Pads on the left with blanks up to padLength characters; a longer number is returned
    // unchanged, e.g. 4711 with padLength 7 gives three blanks followed by 4711.
    String pidText = String.valueOf(number);
    String pad = ""; //$NON-NLS-1$
    for (int i = pidText.length(); i < padLength; i++) {
      pad += " ";//$NON-NLS-1$
    }
    pad += pidText;
    return pad;
  }

  /**
   * Created only in startInteractive, so it stays null in non-interactive mode; getInput and the
   * prompts in getVm and selectCluster rely on interactive use.
   */
  private ConsoleReader input;

  /**
   * Maps a typed line to its command and parsed arguments, and is also handed to the
   * ConsoleReader.
   */
  private CommandRegistry cmdRegistry;

  /**
   * Successfully handled lines in the order they were entered; a numeric !n reference is an index
   * into this list.
   */
  private ArrayList<String> history;

  /**
   * Assigned by selectCluster; getVm, getVms and getClusterConnection all read it.
   */
  private ClusterConnection connection;

  public JvmProfConsole() {
    history = new ArrayList<String>();
    cmdRegistry = new CommandRegistry();
  }

  /**
   * Reads the commands from the command line and sends them to the EC.
   * 
   * @param args
   *          the runtime arguments
   */
  public void startInteractive(CommandLineArguments args) {
    input = new ConsoleReader(cmdRegistry);
    HostConnection hostConnection;
    try {
      // A RemoteException while creating the host connection ends the interactive session before
      // any prompt is shown.
      hostConnection = new HostConnection(null, -1);
    } catch (RemoteException re) {
      re.printStackTrace();
      return;
    }

    try {
      // The command loop starts only when a cluster was chosen; selectCluster returns false when
      // nothing is attachable or no id was entered.
      if (selectCluster(hostConnection, args)) {
        // command loop
        commandLoop();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public void startNonInteractive(CommandLineArguments args) {

    int pid = args.getPid();

    // -1 means no pid was given, so the pid is looked up from the system number and VM index; any
    // negative result aborts with a message.
    if (pid == -1) {
      pid = Utils.getPid(args.getSystemNumber(), args.getVmId());
    }
    if (pid < 0) {
      System.err.println("Cannot not find the specified vm (instance number: " + args.getSystemNumber() + ",vm index: " + args.getVmId()
          + ").");
      return;
    }
    // With the debug property set, the settings are written to the per-process log file, which
    // JvmProf.main removes afterwards if it is empty.
    if (JvmProf.DEBUG) {
      JvmProf.getLogWriter().println("JvmProf parameter settings: ");
      JvmProf.getLogWriter().print("pid = " + String.valueOf(pid)); //$NON-NLS-1$
      JvmProf.getLogWriter().print(", prfFileName = " + args.getDestinationFilename()); //$NON-NLS-1$
      JvmProf.getLogWriter().println(", cmdFileName = " + args.getCommandFilename()); //$NON-NLS-1$
    }
    String error = null;
    // A missing command file is reported as an error without contacting any VM.
    File cmdFile = new File(args.getCommandFilename());
    if (cmdFile.exists()) {
      try {
        Request request = new Request(pid,
                                      cmdFile,
                                      args.getDestinationFilename());
        // Handler failures come back through the request's error message; only an IOException is
        // caught here.
        new RequestHandler().handleRequest(request);
        error = request.getErrorMessage();
      } catch (IOException e) {
        error = e.getMessage();
      }
    } else {
      error = "Command file \'" + //$NON-NLS-1$
              args.getCommandFilename()
              + "\' does not exist."; //$NON-NLS-1$

    }

    // One message on standard error covers the handler error, the IOException and the missing
    // file.
    if (error != null) {
      System.err.println("Failure during command processing: " + error); //$NON-NLS-1$
    }
  }

  public ConsoleReader getInput() {
    return input;
  }

  public ClusterConnection getClusterConnection() {
    return this.connection;
  }

  public ArrayList<String> getHistory() {
    return history;
  }

  public ArrayList<JvmProfCommand> getCommands() {
    return cmdRegistry.getCommands();
  }

  /**
   * For a process cluster the single VM is returned whatever the arguments. For an instance
   * cluster with exactly one VM, that VM is returned; otherwise the vm argument, or a prompted
   * value, is matched against each VM's index.
   */
  public Vm getVm(Argument[] args) {
    if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
      return getClusterConnection().getVm();
    } else if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
      int vm = -1;
      Vm[] vms = getClusterConnection().getVms();
      if (vms.length == 1) {
        return vms[0];
      }
      // The vm argument is tried first and cleared after one pass, so an index that matches
      // nothing leads to a prompt.
      String vmIndexValue = getArgumentValue("vm", args);
      do {
        try {
          if (vmIndexValue == null) {
            System.out.print("VM => ");
            vmIndexValue = getInput().readLine();
          }
          // A parse failure or read error sets vm to -1, which ends the loop and returns null; a
          // number that matches no VM keeps the loop prompting. E.g. with VMs 0 and 1, entering 5
          // prompts again and entering abc returns null.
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
              // A VM whose state can no longer be read is skipped.
              if (vms[i].getStateInfo().getVmIndex() == vm) {
                return vms[i];
              }
            } catch (InvalidVmException e) {
            }
          }
        }
      } while (vm != -1);
    }
    return null;
  }

  /**
   * Unlike the Argument variant this never prompts: in process mode id is ignored, and in instance
   * mode a negative or unmatched id gives null.
   */
  public Vm getVm(int id) {
    if (getClusterConnection().getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
      return getClusterConnection().getVm();
    } else {
      if (id < 0) {
        return null;
      }
      Vm[] vms = getClusterConnection().getVms();
      for (int i = 0; i < vms.length; i++) {
        try {
          if (vms[i].getStateInfo().getVmIndex() == id) {
            return vms[i];
          }
        } catch (InvalidVmException e) {
        }
      }
    }
    return null;
  }

  public Vm[] getVms() {
    return connection.getVms();
  }

  public Connection getConnection() {
    return null;
  }

  public ProfilingCapabilities getCapabilities() {
    return null;
  }

  public String executeAndWait(Command cmd) {
    throw new UnsupportedOperationException("Execute and wait is not supported.");
  }

  private void commandLoop() throws IOException {
    String line;
    // readLine returning null ends the loop and with it the interactive session.
    while ((line = input.readLine(false)) != null) {
      try {
        if (line.trim().length() == 0) {
          continue;
        }
        // ! and !! both replay the newest history entry; replayed lines are echoed but not added
        // to the history again.
        if ("!!".equals(line) || "!".equals(line)) {
          if (history.size() > 0) {
            String lastLine = history.get(history.size() - 1);
            System.out.println(lastLine);
            handleCommand(lastLine);
          }
        } else if (line.startsWith("!") && line.length() > 1) {
          // Try to search to specified command.
          String pattern = line.substring(1);
          int historyPos = -1;
          try {
            // A numeric suffix selects a history index, e.g. !0 replays the first entry; an
            // out-of-range number falls through to the prefix search, so !12 with three entries
            // looks for the newest line starting with 12.
            historyPos = Integer.parseInt(pattern);
          } catch (NumberFormatException ex) {
          }
          if (historyPos >= 0 && historyPos < history.size()) {
            String lastLine = history.get(historyPos);
            System.out.println(lastLine);
            handleCommand(lastLine);
          } else {
            // The search runs newest first and stops at the first line starting with the pattern;
            // if no line matches, nothing happens.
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
          try {
            // Only known commands that succeed are recorded. An IOException is printed here, while
            // an InvalidArgumentException from any branch is reported by the outer catch.
            if (handleCommand(line)) {
              history.add(line);
            }
          } catch (IOException e) {
            System.err.println(e.getMessage());
          }
        }
      } catch (InvalidArgumentException ex) {
        System.out.println("Command execution failed: " + ex.getMessage());
      }
    }
  }

  /**
   * Selects the cluster (process or system) to attach to and opens the
   * connection to it.
   * 
   * @return true if a cluster has been selected
   * @throws IOException
   */
  private boolean selectCluster(HostConnection hostConnection,
                                CommandLineArguments args) throws IOException {
    int attachableClusters = 0;
    ClusterInfo[] clusterInfo;
    // An explicit pid or system number skips the listing and the prompt; a target that does not
    // exist exits the JVM with status 1.
    if (args.getPid() != -1) {
      if (!Utils.existsProcess(args.getPid())) {
        System.err.println("Cannot attach to process: " + args.getPid() + ".");
        System.exit(1);
      }
      connection = new ClusterConnection(hostConnection, args.getPid(), ClusterType.CLUSTER_TYPE_PROCESS);
      return true;
    } else if (args.getSystemNumber() >= 0) {
      connection = new ClusterConnection(hostConnection, args.getSystemNumber(), ClusterType.CLUSTER_TYPE_INSTANCE);
      if (!Utils.existsSystem(args.getSystemNumber())) {
        System.err.println("Cannot attach to system: " + args.getSystemNumber() + ".");
        System.exit(1);
      }
      return true;
    } else {
      clusterInfo = hostConnection.getClusterInfo();
      for (int i = 0; i < clusterInfo.length; i++) {
        if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
          // search for single vms
          ProcessClusterInfo pci = (ProcessClusterInfo)clusterInfo[i];
          // On a local connection this process itself is left out of the listing and is not
          // counted.
          if (hostConnection.isRemoteConnection() || pci.getProcessId() != VmInfo.getStateInfo().getPid()) {
            if (pci.isAttachable()) {
              // An attachable process whose Vm handle is null is neither listed nor counted.
              Vm vm = hostConnection.getVm(pci.getProcessId());
              if (vm != null) {

                try {
                  // If its start info cannot be read, the line is not printed but the process is
                  // still counted.
                  System.out.println("Process " + JvmProfConsole.getPaddedNumber(pci.getProcessId(), 12) + " (Java arguments: "
                                     + vm.getStartInfo().getJavaArguments() + ")");
                } catch (InvalidVmException ex) {
                }
                attachableClusters++;
              }
            } else {
              System.out.println("Process " + JvmProfConsole.getPaddedNumber(pci.getProcessId(), 12) + " ERROR: Version mismatch");
            }
          }
        } else if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
          InstanceClusterInfo ici = (InstanceClusterInfo)clusterInfo[i];
          if (ici.isAttachable()) {
            System.out.println("Systemnumber " + JvmProfConsole.getPaddedNumber(ici.getInstanceId(), 7));
            attachableClusters++;
          } else {
            System.out.println("Systemnumber " + JvmProfConsole.getPaddedNumber(ici.getInstanceId(), 7) 
                                                + " ERROR: Version mismatch");
          }
        } else {
          // An unknown cluster type aborts the whole selection.
          System.out.println("Unknown cluster type " + clusterInfo[i].getType());
          return false;
        }
      }
    }
    int id = -1;
    ClusterType type = ClusterType.CLUSTER_TYPE_UNKNOWN;
    // With no attachable entries the method returns false and no connection is created.
    if (attachableClusters == 0) {
      System.out.println("No VMs running");

      return false;
    } else if (attachableClusters == 1) {
      // select the only attachable cluster, skipping this process itself
      for (int i = 0; i < clusterInfo.length; i++) {
        // Takes the first attachable entry, except that on a local connection a process entry for
        // this process is passed over and the search goes on.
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
      do {
        try {
          // Prompts until the entered number matches an attachable process id or system number;
          // end of input sets id to -1 and leaves the loop.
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
          // A number that is both a process id and a system number is ambiguous; entering 0 picks
          // the system number and any other number picks the process.
          if (found > 1) {
            System.out.println("Id " + id + 
                               " is ambiguous.");
            System.out.println(" 0: Systemnumber");
            System.out.println(" 1: Process");
            int choice = Integer.parseInt(input.readLine().trim());
            type = choice == 0
                               ? ClusterType.CLUSTER_TYPE_INSTANCE
                               : ClusterType.CLUSTER_TYPE_PROCESS;
          }
        } catch (NumberFormatException e) {
        }
      } while (!isValid && id != -1);
    }

    // The return value tells startInteractive whether to enter the command loop; an id of -1 means
    // nothing was chosen.
    connection = new ClusterConnection(hostConnection, id, type);
    return id != -1;
  }

  /**
   * The method separates the command from its arguments, prepares the command
   * for execution and executes it.
   * 
   * @param line
   *          the console commands for a single command
   * 
   * @throws IOException
   *           If an I/O error occurs.
   */
  private boolean handleCommand(String line) throws IOException,
                                            InvalidArgumentException {
    // check if the command is known, it can be both a profiling command and a
    // jvmprof command
    JvmProfCommand cmd = cmdRegistry.getCommand(line);
    // An unknown command returns false, so the line is not stored in the history.
    if (cmd == null) {
      return false;
    }
    Argument[] args = cmdRegistry.getArguments(line, cmd.getOpcode());
    // check for the help argument and print the detailed help text
    if (args != null && args.length == 1 && args[0].getKey().equals("-help")) {
      System.out.println(cmd.getDetailedHelpText());
      return true;
    }

    // Profiling commands are sent to a VM as a request built from the raw line; all other commands
    // run here, with this console as their environment.
    if (cmd instanceof ProfilingCommand) {
      // handle profiling commands by sending them to the vm
      return handleProfilingCommand((ProfilingCommand)cmd, line);
    }

    return cmd.execute(args, this);
  }

  /**
   * utility method to execute profiling related commands. The method retrieves
   * the vm or process the command should be send to and sends it to the vm.
   * 
   * @param command
   *          the command to send
   * @param line
   *          the command line
   * @throws InvalidArgumentException
   */
  private boolean handleProfilingCommand(ProfilingCommand command,
                                         String line) throws InvalidArgumentException {
    // The arguments are parsed again to find a vm selector; with several VMs in an instance
    // cluster, getVm may prompt.
    Argument[] args = cmdRegistry.getArguments(line, command.getOpcode());
    Vm vm = getVm(args);
    if (vm == null) {
      System.err.println("Invalid VM handle. Is the VM still running?");
      return false;
    }
    try {
      // The pid comes from the VM's state info; if that VM has gone, the InvalidVmException gives
      // the same message as a null handle.
      Request request = new Request(
                                    vm.getStateInfo().getPid(),
                                    line);
      new RequestHandler().handleRequest(request);
      if (request.hasError()) {
        System.err.println(request.getErrorMessage());
      }
      // Success means the request has no error, and this decides whether a directly typed line
      // enters the history.
      return !request.hasError();

    } catch (InvalidVmException ex) {
      System.err.println("Invalid VM handle. Is the VM still running?");

    } catch (IOException ex) {
      System.err.println(ex.getMessage());
    }
    return false;
  }

  /**
   * Returns the value of the first argument whose key equals name exactly, or null for a null
   * array or when nothing matches.
   */
  private String getArgumentValue(String name, Argument[] arg) {
    if (arg == null) {
      return null;
    }
    for (int i = 0; i < arg.length; i++) {
      if (arg[i].getKey().equals(name)) {
        return arg[i].getValue();
      }
    }
    return null;
  }

  public Response getLastResponse() {
    return null;
  }

  public String getErrorMessage() {
    throw new UnsupportedOperationException("getErrorMessage is not supported.");
  }

  public String getDefaultDestFile() {
    throw new UnsupportedOperationException("getDefaultDestFile is not supported.");
  }

}
