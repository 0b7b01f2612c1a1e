/*
 * Runs an interactive or batch console that attaches to Java VMs on a local or remote host and
 * runs text commands against the selected VM. start parses the options into JvmmonArgs and opens a
 * HostConnection, prompting for a password when the first attempt raises RemoteException. It then
 * picks a ClusterConnection, either through a pid prompt in selectVm or straight from the options
 * in createClusterConnection. Once a connection exists, initializeCommands fills the command list,
 * and every input line, whether typed, read from a command file or passed with -c, goes through
 * handleCommand, which resolves the opcode by prefix matching via complete and passes the
 * remaining words to the command. The connection, the command list and the output writer are
 * shared state that commands, which receive this console, can reach through getters and setters,
 * while the VM listing helpers lay out their rows with VMListColumn.
 */
package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.console.ConsoleReader;
import com.sap.jvm.tools.console.ConsoleWriter;
import com.sap.jvm.tools.monitor.jvmmon.command.ChangeCommandLineFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ClassLoaderDataGraphCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ClassStatisticCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.CodeBlobsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.Command;
import com.sap.jvm.tools.monitor.jvmmon.command.CrashVmCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DeoptimizeAllCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DeoptimizeMethodCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DetailedClassStatisticCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DisplayVmsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DllInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DumpHeapCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DumpHeapWithInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DumpSafepointStateCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.DumpStackTraceWithInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ExitCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ExitVmCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.FlightrecorderCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ForceCompileCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ForceGcCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ForceMaxGcCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ForceOSRCompileCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.GcHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.HelpCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.HistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.HsErrInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.JITInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.MallocStatisticsResetCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.MallocStatisticsStartCaptureCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.MallocStatisticsStopCaptureCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintClusterMemoryInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintDebuggingInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintMallocStatisticsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintMallocStatisticsInternalsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintMemoryHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintMetaspaceMapCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintMetaspaceStatisticsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintSignalHandlersCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintSystemInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintSystemPropertiesCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintTraceFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVirtualizationInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmCompressedClassSpaceDetails;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmMemoryInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmPerformanceInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.QuitCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.RetrieveGcHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.SelectVmCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.SetCoreSizeToMax;
import com.sap.jvm.tools.monitor.jvmmon.command.SetDebuggingPortRangeCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.SetDumpFileCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.SetTraceFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.StackTraceCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.StartDebuggingCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.StopCommandLineProfilingCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.StopDebuggingCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.SymbolInformationCommand;
import com.sap.jvm.tools.util.Tokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Interactive JVM monitor console.
 */
public class JvmMonConsole implements Completor {

	/**
	 * Stays null until start runs in interactive mode; selectVm reads the typed pid from it and
	 * getHistory dereferences it, so both need interactive mode.
	 */
	private ConsoleReader input = null;
	/**
	 * Replaced through setOutput, which closes the previous writer's stream only when that writer
	 * has a dump file.
	 */
	private ConsoleWriter output = new ConsoleWriter();
	/**
	 * The selected VM target; set by start and replaced through switchToClusterConnection or
	 * setClusterConnection.
	 */
	private ClusterConnection connection = null;
	/**
	 * The registered commands, searched by opcode in complete and handleCommand; getCommands
	 * returns this same list rather than a copy.
	 */
	private ArrayList<Command> commands = new ArrayList<Command>();

	/**
	 * Left-pads the decimal form of number with spaces up to length, e.g. (42, 5) gives "   42"; a
	 * number already as long as length or longer comes back unpadded.
	 */
	public static String getPaddedNumber(int number, int length) {
		final String numberString = String.valueOf(number);
		String padding = "";
		for (int k = numberString.length(); k < length; k++) {
			padding += " ";
		}
		return padding + numberString;
	}

	private boolean addCommand(Command cmd) {
		commands.add(cmd);
		return true;
	}

	/**
	 * Rebuilds the command list from scratch, so calling it again after a connection switch does
	 * not duplicate entries. Several command classes are registered twice with opposite boolean
	 * flags, and each instance is a separate entry. The internal flag adds the last group; callers
	 * pass true only when the host connection is not remote.
	 */
	private void initializeCommands(final boolean internal)
			throws InvalidVmException {
		commands.clear();
		final boolean attachable;

		attachable = true;
		addCommand(new DisplayVmsCommand(this));
		addCommand(new SelectVmCommand(this, true));
		addCommand(new SelectVmCommand(this, false));
		addCommand(new ExitVmCommand(this));
		addCommand(new ForceGcCommand(this));
		addCommand(new ForceMaxGcCommand(this));
		addCommand(new StartDebuggingCommand(this));
		addCommand(new StopDebuggingCommand(this));
		addCommand(new SetDebuggingPortRangeCommand(this));
		addCommand(new SetTraceFlagsCommand(this));
		addCommand(new PrintTraceFlagsCommand(this));
		addCommand(new DumpHeapCommand(this));
		addCommand(new DumpHeapWithInformationCommand(this));
		addCommand(new GcHistoryCommand(this, false));
		addCommand(new ClassStatisticCommand(this, false));
		addCommand(new DetailedClassStatisticCommand(this, false));
		addCommand(new StackTraceCommand(this, false));
		addCommand(new DumpStackTraceWithInfoCommand(this));
		addCommand(new DllInformationCommand(this, false));
		addCommand(new PrintVmInformationCommand(this));
		addCommand(new PrintDebuggingInformationCommand(this));
		addCommand(new PrintVmCompressedClassSpaceDetails(this));
		addCommand(new PrintVmMemoryInformationCommand(this));
		addCommand(new PrintVmPerformanceInformationCommand(this));
		addCommand(new PrintClusterMemoryInformationCommand(this));
		addCommand(new HistoryCommand(this));
		addCommand(new HelpCommand(this));
		addCommand(new ExitCommand(this));
		addCommand(new QuitCommand(this));
		addCommand(new SetDumpFileCommand(this, true));
		addCommand(new SetDumpFileCommand(this, false));
		addCommand(new CodeBlobsCommand(this, false));
		addCommand(new HsErrInfoCommand(this, false));
		addCommand(new SymbolInformationCommand(this, false));

		addCommand(new PrintVirtualizationInfoCommand(this));
		addCommand(new PrintSystemInfoCommand(this));
		addCommand(new PrintSystemPropertiesCommand(this));
		addCommand(new PrintMemoryHistoryCommand(this));
		addCommand(new PrintSignalHandlersCommand(this));
		addCommand(new MallocStatisticsStartCaptureCommand(this));
		addCommand(new MallocStatisticsStopCaptureCommand(this));
		addCommand(new MallocStatisticsResetCommand(this));
		addCommand(new PrintMallocStatisticsCommand(this));
		addCommand(new PrintMallocStatisticsInternalsCommand(this));
		addCommand(new PrintMetaspaceMapCommand(this));
		addCommand(new PrintMetaspaceStatisticsCommand(this));

		if (attachable) {
			addCommand(new GcHistoryCommand(this, true));
			addCommand(new SymbolInformationCommand(this, true));
			addCommand(new HsErrInfoCommand(this, true));
			addCommand(new CodeBlobsCommand(this, true));
			addCommand(new FlightrecorderCommand(this));
			addCommand(new DllInformationCommand(this, true));

			addCommand(new StackTraceCommand(this, true));
			addCommand(new DetailedClassStatisticCommand(this, true));
			addCommand(new ClassStatisticCommand(this, true));
			addCommand(new RetrieveGcHistoryCommand(this));
			addCommand(new DeoptimizeMethodCommand(this));
			addCommand(new DeoptimizeAllCommand(this));
			addCommand(new ForceCompileCommand(this));
			addCommand(new ForceOSRCompileCommand(this));
			addCommand(new JITInformationCommand(this, true));
			addCommand(new JITInformationCommand(this, false));
			addCommand(new ClassLoaderDataGraphCommand(this, false));
			addCommand(new ClassLoaderDataGraphCommand(this, true));
		}

		if (internal) {
			addCommand(new DumpSafepointStateCommand(this));
			addCommand(new ChangeCommandLineFlagsCommand(this));
			addCommand(new StopCommandLineProfilingCommand(this));
			addCommand(new CrashVmCommand(this));
			addCommand(new SetCoreSizeToMax(this));
		}
		// Sorts by Command's natural ordering, so Command's compareTo decides the list order that
		// getCommands exposes.
		Collections.sort(commands);
	}

	/**
	 * Switches only when the new connection has a non-null selection of VMs. The connection is
	 * stored before the command list is rebuilt, so if rebuilding throws InvalidVmException the
	 * new connection stays set while false is returned. Internal commands are enabled only for a
	 * local host.
	 */
	public boolean switchToClusterConnection(ClusterConnection newConnection) {
		boolean success = false;
		if (newConnection.getSelectedVms() != null) {
			setClusterConnection(newConnection);
			try {
				initializeCommands(!newConnection.getHostConnection()
						.isRemoteConnection());
				success = true;
			} catch (InvalidVmException e) {
				success = false;
			}
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.jvm.tools.console.Completor#complete(java.lang.String,
	 * java.util.List)
	 */
	@Override
	public void complete(String buffer, List<String> candidates) {
		// Collects every opcode, then keeps those that begin with buffer; an empty buffer matches
		// all of them.
		ArrayList<String> selection = new ArrayList<String>();

		for (int i = 0; i < commands.size(); i++) {
			selection.add(commands.get(i).getOpcode());
		}

		for (int i = 0; i < selection.size(); i++) {
			if (selection.get(i).startsWith(buffer)) {
				candidates.add(selection.get(i));
			}
		}
		// Sorts the whole candidates list, including any entries the caller added before this
		// call.
		Collections.sort(candidates);
	}

	/**
	 * Returns the command's own execute result, and false for unknown or ambiguous input; the
	 * command file and -c loops use that false to stop.
	 */
	private boolean handleCommand(String line) throws IOException {
		// find valid command string by handling arguments separated by
		// spaces
		// e.g. "stop debugging 50005 some bogus string"
		// first check "stop debugging 50005 some bogus string"
		// then check "stop debugging 50005 some bogus"
		// then check "stop debugging 50005 some"
		// then check "stop debugging 50005"
		// then check "stop debugging"
		// then check "stop"
		String commandString = line;
		int lastIndex = commandString.length();
		LinkedList<String> candidates;
		do {
			candidates = new LinkedList<String>();
			complete(commandString, candidates);
			// The backward search starts at lastIndex, which begins at the line length, and finds
			// the last space at or before it. When no space remains, or the only one is at index
			// 0, the loop ends even with no candidates. commandString is cut only after complete
			// has run, so each pass tests the prefix left by the previous cut.
			lastIndex = commandString.lastIndexOf(" ", lastIndex);
			if (lastIndex > 0) {
				commandString = commandString.substring(0, lastIndex);
			} else {
				break;
			}
		} while (candidates.size() == 0);

		// With several candidates, the first one in sorted order that is a prefix of the whole
		// line wins; if none is a prefix, the input counts as ambiguous. A single candidate is
		// taken even when the line only abbreviates it.
		int exactMatchIndex = -1;
		if (candidates.size() != 1) {
			for (int i = 0; i < candidates.size(); i++) {
				if (line.startsWith(candidates.get(i))) {
					exactMatchIndex = i;
					break;
				}
			}
		} else {
			exactMatchIndex = 0;
		}

		if (candidates.size() == 0) {
			System.out.println("Unknown command: " + line);
			return false;
		} else if (exactMatchIndex >= 0) {
			for (int i = 0; i < commands.size(); i++) {
				if (candidates.get(exactMatchIndex).equals(
						commands.get(i).getOpcode())) {
					String opcode = commands.get(i).getOpcode();
					// Counts the characters that line and opcode share at the start, which marks
					// where the arguments begin. For a lone candidate "history" and the line "hist
					// 5", pos becomes 4 and the arguments are "5"; for an exact prefix match pos
					// equals the opcode length.
					int pos = 0;
					for (int j = 0; j < line.length() && j < opcode.length()
							&& line.charAt(j) == opcode.charAt(j); j++) {
						pos++;
					}
					String arguments = line.substring(pos).trim();
					// Only use space char
					String[] args = Tokenizer.split(arguments, " ");
					return commands.get(i).execute(args);
				}
			}
		} else {
			// Lists every candidate, comma separated, after the echoed line; nothing is executed.
			System.out.print("Ambiguous command \"" + line + "\": ");
			for (int i = 0; i < candidates.size() - 1; i++) {
				System.out.print(candidates.get(i) + ", ");
			}
			System.out.println(candidates.get(candidates.size() - 1));
		}
		return false;
	}

	/**
	 * Trims the command and collapses each run of space characters into one, working in place in
	 * the char array, so "  stop   debugging  " becomes "stop debugging". Only ' ' is collapsed
	 * inside the text; tabs stay as they are.
	 */
	private String normalizeCommand(String command) {
		char[] cmdChars = command.trim().toCharArray();
		int writePos = 0;
		boolean whiteSpaceSequence = false;

		for (int readPos = 0; readPos < cmdChars.length; readPos++) {
			if (cmdChars[readPos] == ' ') {
				if (whiteSpaceSequence) {
					continue;
				} else {
					whiteSpaceSequence = true;
				}
			} else {
				whiteSpaceSequence = false;
			}
			// writePos never runs ahead of readPos, so the in-place copy overwrites only
			// characters that were already read.
			cmdChars[writePos++] = cmdChars[readPos];
		}

		char[] normalizedChars = new char[writePos];
		System.arraycopy(cmdChars, 0, normalizedChars, 0, writePos);

		return new String(normalizedChars);
	}

	/**
	 * Runs until readLine returns null; handleCommand's result is ignored, so a failing command
	 * does not end the session.
	 */
	private void commandLoop() throws IOException {
		String line;

		while ((line = input.readLine(false)) != null) {
			line = normalizeCommand(line);

			if (line.trim().length() == 0) {
				continue;
			} else if (input.isHistoryCommand(line)) {
				line = input.getHistoryCommand(line);
				if (line == null) {
					continue;
				} else {
					System.out.println(line);
				}
			}
			handleCommand(line);
		}
	}

	/**
	 * Reads a command file line by line and executes each non-empty line.
	 * Processing stops at the first command that fails.
	 *
	 * @param cmdFile
	 * @throws IOException
	 */
	private void parseCommandFile(String cmdFile) throws IOException {
		// Lines go to handleCommand as read, without the space normalization the interactive loop
		// applies; empty lines are skipped, but lines of only whitespace are not. An IOException
		// other than a missing file propagates after the reader is closed.
		BufferedReader commandReader = null;
		try {
			commandReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(cmdFile)));
			String nextCommand = null;
			boolean failure = false;

			// readLine is evaluated before the failure check, so after a failure one more line is
			// read but not executed.
			while (((nextCommand = commandReader.readLine()) != null)
					&& (!failure)) {
				if (nextCommand.length() > 0) {
					failure = !handleCommand(nextCommand);
				}
			}
			if (failure) {
				System.out
						.println("Stopped processing the command file " + cmdFile);
			}
		} catch (FileNotFoundException fnfe) {
			System.out.println("Couldn't find command file " + cmdFile);
		} finally {
			if (commandReader != null) {
				commandReader.close();
			}
		}
	}

	/**
	 * Runs the -c commands in order and stops at the first one for which handleCommand returns
	 * false.
	 */
	private void parseDirectCommands(ArrayList<String> cmds)
			throws IOException {
		for (String nextCommand : cmds) {
			if (nextCommand.length() > 0) {
				boolean failure = !handleCommand(nextCommand);
				if (failure) {
					System.out.println("Stopped processing the direct command "
							+ nextCommand);
					return;
				}
			}
		}
	}

	/**
	 * Defines the four columns of the VM table, each with a header label, a String.format pattern
	 * and a field width. The title, the bar and every data cell take width + 3 characters per
	 * column, so rows line up under the header.
	 */
	private static enum VMListColumn {
		COLUMN_CLUSTER_INFO("InstID/VmID", "%s %d/%d", 12), COLUMN_PID("Pid",
				"%7d", 7), COLUMN_CPU("CPU[ms]", "%11d", 11), COLUMN_VMINFO(
				"VmTag / Java arguments / working directory", "%s", 42);

		public static final String marker = "(*)";

		private final String label;
		private final String format;
		private final int width;

		VMListColumn(final String label, final String format, final int width) {
			this.label = label;
			this.format = format;
			this.width = width;
		}

		public String getLabel() {
			return this.label;
		}

		public String getFormat() {
			return this.format;
		}

		public int getWidth() {
			return this.width;
		}

		/**
		 * Each column contributes '+' plus width + 2 dashes; with widths 12, 7, 11 and 42 the bar
		 * is 15 + 10 + 14 + 45 = 84 characters.
		 */
		public static String getBar() {
			StringBuilder sb = new StringBuilder();
			for (VMListColumn col : VMListColumn.values()) {
				sb.append('+');
				for (int i = 0; i < col.getWidth() + 2; i++) {
					sb.append('-');
				}
			}
			return sb.toString();
		}

		/**
		 * Right-aligns each label in its field after two leading spaces and adds one trailing
		 * space; a label as wide as its field or wider gets no padding because the loop does not
		 * run.
		 */
		public static String getTitle() {
			StringBuilder sb = new StringBuilder();
			for (VMListColumn col : VMListColumn.values()) {
				sb.append(' ');
				sb.append(' ');
				for (int i = 0; i < col.getWidth() - col.getLabel().length(); i++) {
					sb.append(' ');
				}
				sb.append(col.getLabel());
				sb.append(' ');
			}
			return sb.toString();
		}

		/**
		 * Formats args with this column's pattern and right-aligns the result in width, with two
		 * spaces before and one after; with no args the cell is blank. For COLUMN_CLUSTER_INFO and
		 * ("(*)", 3, 1) the text "(*) 3/1" has 7 characters and gets 5 padding spaces. Text wider
		 * than the field is not cut, which pushes later cells to the right.
		 */
		public String getColumn(final Object... args) {
			StringBuilder sb = new StringBuilder();

			sb.append(' ');
			sb.append(' ');

			String text = null;
			int textLen = 0;
			if (args.length > 0) {
				// The Object[] is passed on as the varargs array, so its elements fill the
				// pattern's placeholders one by one.
				text = String.format(this.format, args);
				textLen = text.length();
			}
			for (int i = 0; i < this.getWidth() - textLen; i++) {
				sb.append(' ');
			}
			if (null != text) {
				sb.append(text);
			}
			sb.append(' ');
			return sb.toString();
		}
	}

	/**
	 * Prints the column titles and the separator bar between blank lines.
	 */
	public void printVMListHeader() {
		System.out.println();
		System.out.println(VMListColumn.getTitle());
		System.out.println(VMListColumn.getBar());
		System.out.println();
	}

	/**
	 * Prints one VM as up to three lines: the instance, pid and CPU cells followed by the VM tag,
	 * then the Java command line, then the working directory, with the later lines indented to
	 * start under the tag. A negative instanceID leaves the first cell blank and suppresses the
	 * selection marker. A null vm prints nothing at all.
	 */
	public void listVM(Vm vm, boolean selected, int instanceID) {

		if (vm == null) {
			return;
		}

		try {
			final int pid = vm.getStateInfo().getPid();

			final VmStartInfo startInfo = vm.getStartInfo();
			final String javaCmd = startInfo.getJavaArguments();
			final String workingDir = startInfo.getWorkingDirectory();
			final String vmtag = startInfo.getVmTag();
			// The raw CPU time is divided by 1000 for the CPU[ms] column.
			final long cpuTime = vm.getTimeInfo().getCpuTime() / 1000L;
			final String selectMarker;
			String vmLine;

			if (selected && (instanceID >= 0)) {
				selectMarker = "(*)";
			} else {
				selectMarker = "";
			}

			if (instanceID >= 0) {
				vmLine = VMListColumn.COLUMN_CLUSTER_INFO.getColumn(selectMarker,
						instanceID, vm.getVmIndex());
			} else {
				vmLine = VMListColumn.COLUMN_CLUSTER_INFO.getColumn();
			}
			vmLine = vmLine + VMListColumn.COLUMN_PID.getColumn(pid);
			vmLine = vmLine + VMListColumn.COLUMN_CPU.getColumn(cpuTime);

			System.out.print(vmLine);

			// The two extra characters match the two spaces printed before the tag, so the indent
			// lines up; with the default widths the first three cells take 39 characters and the
			// indent is 41.
			final char[] pads = new char[vmLine.length() + 2];
			Arrays.fill(pads, ' ');

			System.out.print("  ");
			System.out.println(vmtag);

			System.out.print(new String(pads));

			// For jar launches the line is rebuilt from the jar name, the main class and the
			// argument array instead of the joined Java arguments string.
			if (startInfo.getJarFilename() != null) {
				System.out.print("-jar ");
				System.out.print(startInfo.getJarFilename());
				System.out.print("[main class: ");
				System.out.print(startInfo.getMainClass());
				System.out.print("]");
				for (String arg : startInfo.getJavaArgumentsAsArray()) {
					System.out.print(" ");
					System.out.print(arg);
				}
				System.out.println();
			} else {
				System.out.println(javaCmd);
			}

			System.out.print(new String(pads));
			System.out.println(workingDir);

		} catch (InvalidVmException ive) {
			// invalid VM, skip its details
		}

		// Printed even when reading the VM failed part way through, leaving its rows incomplete.
		System.out.println();
	}

	/**
	 * Lists the connections in iteration order and inserts a separator bar whenever the cluster
	 * type or id changes from the previous entry, so connections of one cluster are grouped only
	 * when they are adjacent. No row is marked as selected.
	 */
	public void listVMConnections(Collection<ClusterConnection> conns) {
		printVMListHeader();

		ClusterConnection lastConnection = null;
		boolean clusterEnd;
		int instanceId;

		for (ClusterConnection conn : conns) {
			clusterEnd = (lastConnection != null)
					&& ((lastConnection.getType() != conn.getType()) || (lastConnection
							.getId() != conn.getId()));
			if (clusterEnd) {
				System.out.println(VMListColumn.getBar());
				System.out.println();
			}

			instanceId = ((conn.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) ? conn
					.getId() : -1);
			listVM(conn.getVm(), false, instanceId);

			lastConnection = conn;
		}

		System.out.println(VMListColumn.getBar());

	}

	/**
	 * Lists every VM of one connection and marks a VM when the connection's index is negative,
	 * which marks all of them, or when it equals the VM's own index. The marker appears only for
	 * instance clusters, since listVM needs a non-negative instance ID.
	 */
	public void listClusterVMs(ClusterConnection conn) {
		printVMListHeader();

		Vm[] vms = conn.getVms();
		if (vms != null) {
			for (Vm vm : vms) {
				boolean selected = (conn.getIndex() < 0)
						|| (vm.getVmIndex() == conn.getIndex());
				int instanceId = ((conn.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) ? conn
						.getId() : -1);
				listVM(vm, selected, instanceId);
			}
		}
		System.out.println(VMListColumn.getBar());
	}

	/**
	 * Collects every attachable VM on the host as a candidate connection, lists the candidates and
	 * returns the chosen one, or null. A single candidate is returned without asking. With more,
	 * the user gets three tries to type a pid, and empty input or end of input returns null at
	 * once. input must be set first, as start does.
	 */
	public ClusterConnection selectVm(HostConnection hostConnection)
			throws IOException {
		ClusterConnection result = null;
		int pid = -1;
		ArrayList<ClusterConnection> selectableConns = new ArrayList<ClusterConnection>();
		ClusterInfo[] clusterInfo = hostConnection.getClusterInfo();
		for (int i = 0; i < clusterInfo.length; i++) {
			// On a local host this tool's own pid is skipped; on a remote host no pid is excluded.
			// Processes whose Vm lookup returns null are left out.
			if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
				ProcessClusterInfo pci = (ProcessClusterInfo) clusterInfo[i];
				if ((hostConnection.isRemoteConnection() || pci.getProcessId() != VmInfo
						.getStateInfo().getPid()) && pci.isAttachable()) {
					pid = pci.getProcessId();
					Vm vm = hostConnection.getVm(pid);
					if (vm != null) {
						selectableConns.add(new ClusterConnection(
								hostConnection, pid));
					}
				}
			} else if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
				// An instance cluster contributes one connection per VM, keyed by instance number
				// and VM index.
				InstanceClusterInfo ici = (InstanceClusterInfo) clusterInfo[i];
				if (ici.isAttachable()) {
					int instanceNo = ici.getInstanceId();
					Vm vms[] = hostConnection.getVms(instanceNo);
					for (Vm vm : vms) {
						selectableConns.add(new ClusterConnection(
								hostConnection, instanceNo, vm.getVmIndex()));
					}
				}
			} else {
				// An unknown cluster type ends the selection with null and discards the candidates
				// gathered so far.
				System.out
						.println("Unknown cluster type " + clusterInfo[i].getType());
				return result;
			}
		}

		if (selectableConns.size() > 0) {
			listVMConnections(selectableConns);
		}

		if (selectableConns.size() == 0) {
			System.out.println("No VMs running");
		} else if (selectableConns.size() > 1) {
			for (int trial = 0; trial < 3 && result == null; trial++) {
				System.out.print("Pid => ");
				try {
					String readInput;

					if (((readInput = getInput().readLine()) == null)
							|| (readInput.length() == 0)) {
						return result;
					}

					pid = Integer.parseInt(readInput.trim());

					// The typed pid is matched against every candidate, instance members included,
					// and only a VM that is still valid qualifies.
					for (ClusterConnection conn : selectableConns) {
						Vm vm = conn.getVm();
						if (vm != null && vm.isValid()
								&& vm.getStateInfo().getPid() == pid) {
							result = conn;
							break;
						}
					}

					if (result == null) {
						System.out.println("No valid VM with pid " + pid);
					}

				} catch (NumberFormatException e) {
					System.out.println("Please insert valid pid");
				} catch (InvalidVmException e) {
					System.out
							.println("VM with pid " + pid + " seems to invalid");
				}
			}
		} else {
			result = selectableConns.get(0);
		}

		return result;
	}

	/**
	 * Resolves the target from the options without prompting. A positive pid wins if that VM
	 * exists, is valid and is not this process. Otherwise an instance number selects its cluster:
	 * with a cluster index, only a valid VM with that index qualifies, and without one (-1) any
	 * non-empty cluster gives a connection with index -1. On failure a message is printed, with
	 * host and port added for remote hosts.
	 */
	private ClusterConnection createClusterConnection(
			HostConnection hostConnection, final int pid, final int sapSystem,
			final int clusterIndex) {

		ClusterConnection result = null;

		if (pid > 0 && hostConnection.getVm(pid) != null
				&& hostConnection.getVm(pid).isValid()
				&& pid != VmInfo.getStateInfo().getPid()) {
			result = new ClusterConnection(hostConnection, pid);
		}

		if (result == null && sapSystem >= 0) {
			Vm[] vms = hostConnection.getVms(sapSystem);
			if (clusterIndex >= 0) {
				for (int i = 0; i < vms.length && result == null; i++) {
					try {
						if (vms[i].isValid()
								&& vms[i].getStateInfo().getVmIndex() == clusterIndex) {
							result = new ClusterConnection(hostConnection,
									sapSystem, clusterIndex);
						}
					} catch (InvalidVmException ive) {
						// nothing todo, next Vm
					}

				}
			} else if (vms.length > 0) {
				// no cluster index of SAP cluster was given
				result = new ClusterConnection(hostConnection, sapSystem, -1);
			}
		}

		// When both a pid and an instance were given and neither matched, the message names only
		// the pid.
		if (result == null) {
			if (pid == -1 && sapSystem == -1) {
				System.out.println("Either -pid or -sapSystem has to be set");
				JvmMon.printUsage();
			} else {
				String errorString = null;
				if (pid != -1) {
					errorString = "Cannot find (or attach to) VM with " + "pid "
							+ pid;
				} else if (sapSystem != -1) {
					errorString = "Cannot find (or attach to) VM " + "in cluster"
							+ " with instance number " + sapSystem
							+ " and cluster index " + clusterIndex;
				}
				if (hostConnection.isRemoteConnection()) {
					errorString += " on " + hostConnection.getHostname() + ":"
							+ hostConnection.getPort();
				}
				System.out.println(errorString);
			}
		}

		return result;
	}

	/**
	 * Signals a missing or malformed option value; start prints its message and returns without
	 * connecting.
	 */
	private static class IllegalJvmmonArgsException extends Exception {
		public IllegalJvmmonArgsException(String s) {
			super(s);
		}
	}

	/**
	 * Holds the parsed command-line options. -1 marks an unset pid, instance number or cluster
	 * index, and the port defaults to 1099, the standard RMI registry port.
	 */
	private static class JvmmonArgs {
		public String hostname = null;
		public int port = 1099;
		public String cmdFile = null;
		public ArrayList<String> directCommands = null;
		public int pid = -1;
		public int instanceNo = -1;
		public int clusterIndex = -1;

		/**
		 * Scans the options from left to right and takes the following word as the value for
		 * options that need one. A missing or non-numeric value throws at once. Unknown options
		 * are all reported first, and then the usage text is printed and the result becomes null.
		 * Repeated options overwrite earlier values, except -c, whose commands accumulate.
		 */
		static JvmmonArgs parse(String args[])
				throws IllegalJvmmonArgsException {
			JvmmonArgs result = new JvmmonArgs();
			int unknownOptionsFound = 0;
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-hostname")) {
					if (i + 1 >= args.length) {
						throw new IllegalJvmmonArgsException(
								"-hostname option requires argument");
					}
					result.hostname = new String(args[++i]);
				} else if (args[i].equals("-port")) {
					if (i + 1 >= args.length) {
						throw new IllegalJvmmonArgsException(
								"-port option requires argument");
					}
					try {
						result.port = Integer.parseInt(args[++i]);
					} catch (NumberFormatException nfe) {
						throw new IllegalJvmmonArgsException(
								"port is not a number");
					}
				} else if (args[i].equals("-cmd")) {
					if (i + 1 >= args.length) {
						throw new IllegalJvmmonArgsException(
								"-cmd option requires argument");
					}
					result.cmdFile = new String(args[++i]);
				} else if (args[i].equals("-c")) {
					if (i + 1 >= args.length) {
						throw new IllegalJvmmonArgsException(
								"-c option requires an additional argument");
					}
					if (result.directCommands == null) {
						result.directCommands = new ArrayList<String>();
					}
					String commandOrMultipleCommands = new String(args[++i]);
					// One -c value may hold several commands separated by ';', e.g. "a;b x"
					// becomes "a" and "b x"; nothing is trimmed, so spaces around ';' stay in the
					// commands.
					String cmdParts[] = commandOrMultipleCommands.split(";");
					for (String commandWithArgs : cmdParts) {
						result.directCommands.add(commandWithArgs);
					}
				} else if (args[i].equals("-pid")) {
					if (i + 1 >= args.length) {
						throw new IllegalJvmmonArgsException(
								"-pid option requires argument");
					}
					try {
						result.pid = Integer.parseInt(args[++i]);
					} catch (NumberFormatException nfe) {
						throw new IllegalJvmmonArgsException(
								"pid is not a number");
					}
				} else if (args[i].equals("-sapSystem")) {
					if (i + 1 >= args.length) {
						throw new IllegalJvmmonArgsException(
								"-sapSystem option requires argument");
					}
					try {
						// The value has the form instance[:index]; "12:3" gives instance 12 and
						// index 3, while "12" or "12:*" leaves the index at -1.
						final String parts[] = Tokenizer.split(args[++i], ":");
						result.instanceNo = Integer.parseInt(parts[0]);

						result.clusterIndex = -1;
						if ((parts.length > 1) && !parts[1].equals("*")) {
							result.clusterIndex = Integer.parseInt(parts[1]);
						}
					} catch (NumberFormatException nfe) {
						throw new IllegalJvmmonArgsException(
								"sapSystem has not valid format");
					}
				} else if (args[i].equals("-help") || args[i].equals("-h")
						|| args[i].equals("-gui")) {
					// accepted, but ignored here
				} else {
					System.out.println("Unknown option: " + args[i]);
					unknownOptionsFound++;
				}
			}
			if (unknownOptionsFound > 0) {
				JvmMon.printUsage();
				result = null;
			}
			return result;
		}
	}

	/**
	 * Serves both modes. Interactive mode is used when neither -cmd nor -c is given. Otherwise the
	 * target must come from -pid or the instance option, and the command file runs before the -c
	 * commands; the -c commands run even if the file stopped early. IOException and
	 * InvalidVmException from either mode are printed as stack traces.
	 */
	public void start(String args[]) {

		JvmmonArgs jvmmonArgs = null;
		boolean useOld = true;

		// When the property is set to anything other than "true", the call goes to the
		// JvmMonConsole in the jvmmon2 package and nothing below runs; leaving it unset keeps this
		// implementation.
		final String oldProp = System.getProperty("com.sap.jvm.monitor.useOldJvmMon");
		if (oldProp != null) {
			useOld = "true".equals(oldProp);
		}

		if (! useOld) {
			// use new jvmmon implementation (com.sap.jvm.tools.monitor.jvmmon2)
			new com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole().start(args);
			return;
		}

		try {
			jvmmonArgs = JvmmonArgs.parse(args);
		} catch (IllegalJvmmonArgsException e) {
			System.out.println(e.getMessage());
			return;
		}
		if (jvmmonArgs == null) {
			return;
		}

		HostConnection hostConnection = null;
		try {
			// ConnectException and NotBoundException end the run with a hint. ConnectException has
			// to be caught before RemoteException because it is a subclass of it. Any other
			// RemoteException leads to a password prompt.
			hostConnection = new HostConnection(jvmmonArgs.hostname,
					jvmmonArgs.port);
		} catch (ConnectException e) {
			System.err.println("Could not connect to " + jvmmonArgs.hostname
					+ " at port " + jvmmonArgs.port);
			System.err
					.println("Is a jvmmond running with this port on this machine?");
			return;
		} catch (NotBoundException nbe) {
			System.err.println("Could not connect to " + jvmmonArgs.hostname
					+ " at port " + jvmmonArgs.port);
			System.err
					.println("Is a jvmmond running with this port on this machine?");
			return;
		} catch (RemoteException re) {
			// The password is read as plain text from standard input, so it is echoed; a read
			// error exits the process with status 1.
			System.out.print("Password: ");
			String token = null;
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			try {
				token = br.readLine();
			} catch (IOException e) {
				System.err.println("jvmmond: invalid password entered");
				System.exit(1);
			}

			// register password for the connection
			if (token != null) {
				try {
					// The input is first registered as the token exactly as typed. If connecting
					// still fails with RemoteException, the input is converted by
					// getTokenFromHexString and tried once more. A final RemoteException, or an
					// IllegalArgumentException from either call, is reported as a wrong password.
					try {
						SecureSocketFactoryProvider.registerToken(token,
								jvmmonArgs.port, jvmmonArgs.hostname);
						hostConnection = new HostConnection(
								jvmmonArgs.hostname, jvmmonArgs.port);
					} catch (RemoteException test) {
						// retry with the input interpreted as a hex encoded token
						token = SecureSocketFactoryProvider
								.getTokenFromHexString(token);
						SecureSocketFactoryProvider.registerToken(token,
								jvmmonArgs.port, jvmmonArgs.hostname);
						hostConnection = new HostConnection(
								jvmmonArgs.hostname, jvmmonArgs.port);
					}
				} catch (NotBoundException e) {
					System.err.println("Could not connect to "
							+ jvmmonArgs.hostname + " at port " + jvmmonArgs.port);
					return;
				} catch (RemoteException e) {
					System.err.println("Could not connect to "
							+ jvmmonArgs.hostname + " at port " + jvmmonArgs.port
							+ ". Wrong password entered.");
					return;
				} catch (IllegalArgumentException iae) {
					// password was rejected as invalid
					System.err.println("Could not connect to "
							+ jvmmonArgs.hostname + " at port " + jvmmonArgs.port
							+ ". Wrong password entered.");
					return;
				}
			}

			// Connects once more whether or not a token was registered; at end of input no token
			// is set, so this attempt runs without one.
			try {
				hostConnection = new HostConnection(jvmmonArgs.hostname,
						jvmmonArgs.port);
			} catch (RemoteException e) {
				System.err.println("Could not connect to "
						+ jvmmonArgs.hostname + " at port " + jvmmonArgs.port
						+ ". Wrong password entered.");
				return;
			} catch (NotBoundException e) {
				System.err.println("Could not connect to "
						+ jvmmonArgs.hostname + " at port " + jvmmonArgs.port);
				return;
			}
		}

		// Only a warning; the run continues.
		if (InspectorNatives.couldElevate()) {
			System.err
					.println("WARNING: jvmmon is not run as administrator. This might limit the number of visible JVMs.");
		}

		try {
			if (jvmmonArgs.cmdFile == null && jvmmonArgs.directCommands == null) {
				// The reader is created with this console as its completor and must exist before
				// selectVm, which reads the chosen pid from it.
				input = new ConsoleReader(this);
				if (jvmmonArgs.pid == -1 && jvmmonArgs.instanceNo == -1) {
					connection = selectVm(hostConnection);
				} else {
					connection = createClusterConnection(hostConnection,
							jvmmonArgs.pid, jvmmonArgs.instanceNo,
							jvmmonArgs.clusterIndex);
				}
				if (connection == null) {
					return;
				}
				// Internal commands are registered only when the host is local.
				initializeCommands(!hostConnection.isRemoteConnection());
				commandLoop();

			} else {
				// Batch mode never prompts, so a missing or unmatched target ends the run after
				// createClusterConnection's message.
				input = null;
				connection = createClusterConnection(hostConnection,
						jvmmonArgs.pid, jvmmonArgs.instanceNo,
						jvmmonArgs.clusterIndex);
				if (connection != null) {
					initializeCommands(!hostConnection.isRemoteConnection());
					if (jvmmonArgs.cmdFile != null) {
						parseCommandFile(jvmmonArgs.cmdFile);
					}
					if (jvmmonArgs.directCommands != null) {
						parseDirectCommands(jvmmonArgs.directCommands);
					}
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InvalidVmException ive) {
			ive.printStackTrace();
		}
		return;
	}

	public ConsoleReader getInput() {
		return input;
	}

	public ConsoleWriter getOutput() {
		return this.output;
	}

	/**
	 * Closes the old writer's PrintWriter only when it writes to a dump file; other writers are
	 * left open.
	 */
	public void setOutput(ConsoleWriter writer) {
		if (this.output != null) {
			if (this.output.hasDumpFile()) {
				this.output.getPrintWriter().close();
			}
		}
		this.output = writer;
	}

	public ClusterConnection getClusterConnection() {
		return connection;
	}

	public void setClusterConnection(ClusterConnection connection) {
		this.connection = connection;
	}

	/**
	 * Returns the command history of the console input.
	 *
	 * @return command list
	 */
	public String[] getHistory() {
		return this.input.getHistory();
	}

	/**
	 * Exposes the live list, so changes made through it affect command lookup and completion.
	 */
	public ArrayList<Command> getCommands() {
		return this.commands;
	}

	/**
	 * Runs the console with the process arguments; start returns normally rather than calling
	 * System.exit, except on a password read error.
	 */
	public static void main(String[] args) {
		JvmMonConsole jvmMon = new JvmMonConsole();
		jvmMon.start(args);
	}

}
