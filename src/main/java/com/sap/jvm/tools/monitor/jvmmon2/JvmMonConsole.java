/*
 * Runs a command console that monitors JVMs on a local or remote host, either interactively or
 * from scripted input. start parses the options, opens a HostConnection and picks a target VM
 * through createClusterConnection or the interactive selectVm. It then builds the sorted command
 * list with initializeCommands and either runs a command file and -c commands or reads lines in
 * commandLoop. Each line goes through handleCommand, which prefix-matches it against command
 * opcodes via complete, splits off the arguments and calls the chosen Command's execute. The
 * command list, the current ClusterConnection and the ConsoleWriter are shared state that Command
 * objects reach back into through the public getters and setters.
 */
package com.sap.jvm.tools.monitor.jvmmon2;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.console.ConsoleReader;
import com.sap.jvm.tools.console.ConsoleWriter;
import com.sap.jvm.tools.monitor.jvmmon2.command.ChangeCommandLineFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ClassLoaderDataGraphCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ClassStatisticCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.CodeBlobsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.Command;
import com.sap.jvm.tools.monitor.jvmmon2.command.CrashVmCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DeoptimizeAllCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DeoptimizeMethodCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DetailedClassStatisticCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DisplayVmsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DllInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DumpHeapCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DumpHeapWithInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.DumpStackTraceWithInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ExitCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ExitVmCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.FlightrecorderCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ForceCompileCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ForceGcCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ForceMaxGcCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.ForceOSRCompileCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.GcHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.HelpCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.HistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.HsErrInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.JITInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.MallocStatisticsResetCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.MallocStatisticsStartCaptureCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.MallocStatisticsStopCaptureCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintClusterMemoryInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintDebuggingInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintMallocStatisticsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintMallocStatisticsInternalsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintMemoryHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintSignalHandlersCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintSystemInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintSystemPropertiesCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintTraceFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintVirtualizationInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintVmCompressedClassSpaceDetails;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintVmInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintVmMemoryInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.PrintVmPerformanceInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.QuitCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.RetrieveGcHistoryCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.SelectVmCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.SetCoreSizeToMax;
import com.sap.jvm.tools.monitor.jvmmon2.command.SetDebuggingPortRangeCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.SetDumpFileCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.SetTraceFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.StackTraceCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.StartDebuggingCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.StopCommandLineProfilingCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.StopDebuggingCommand;
import com.sap.jvm.tools.monitor.jvmmon2.command.SymbolInformationCommand;
import com.sap.jvm.tools.util.Tokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as its own Completor: the ConsoleReader is built with this instance, so tab completion
 * and command dispatch both use the same opcode prefix matching in complete.
 */
public class JvmMonConsole implements Completor{

	/**
	 * Created only in interactive mode; it stays null when commands come from a file or -c
	 * options.
	 */
	private ConsoleReader input = null;
	/**
	 * Replaced through setOutput, which closes the previous writer's dump file first.
	 */
	private ConsoleWriter output = new ConsoleWriter();
	/**
	 * Target of all VM commands; set once at startup and replaced by switchToClusterConnection or
	 * setClusterConnection.
	 */
	private ClusterConnection connection = null;
	/**
	 * Kept sorted by initializeCommands, and rebuilt from scratch each time that method runs.
	 */
	private ArrayList<Command> commands = new ArrayList<Command>();

	/**
	 * Left-pads with spaces up to length and never truncates, e.g. (42, 5) gives "   42", while
	 * (123456, 3) returns "123456" unchanged.
	 */
	public static String getPaddedNumber(int number, int length) {
		String numberString = String.valueOf(number);
		String padding = "";

		for (int k = numberString.length(); k < length; k++)
			padding = padding + " ";

		return padding + numberString;
	}

	/**
	 * Always returns true; the result is ignored by initializeCommands.
	 */
	private boolean addCommand(Command cmd){
		this.commands.add(cmd);
		return true;
	}

	/**
	 * Rebuilds the whole command set; internal is true for local host connections and adds the
	 * extra group at the end, after which the list is sorted by the Command ordering.
	 */
	private void initializeCommands(boolean internal) throws InvalidVmException{
		// Clearing first keeps a second call, for example after a connection switch, from
		// registering every command twice.
		commands.clear();
		boolean attachable = true;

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
		addCommand(new GcHistoryCommand(this,false));
		addCommand(new ClassStatisticCommand(this,false));
		addCommand(new DetailedClassStatisticCommand(this, false));
		addCommand(new StackTraceCommand(this,false));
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

		// Several command classes are added again here with their boolean flag set to true, so
		// both variants of each stay registered side by side.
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

		if (internal){
			addCommand(new ChangeCommandLineFlagsCommand(this));
			addCommand(new StopCommandLineProfilingCommand(this));
			addCommand(new CrashVmCommand(this));
			addCommand(new SetCoreSizeToMax(this));
		}

		// Sorting relies on Command being Comparable; the ambiguity listing and help output then
		// follow this order.
		Collections.sort(this.commands);
	}

	/**
	 * Rejects a connection without selected VMs and leaves the current one in place. Otherwise the
	 * connection is stored before the commands are rebuilt, so if InvalidVmException is thrown the
	 * new connection stays set, false is returned and the command list may be only partly filled.
	 */
	public boolean switchToClusterConnection(ClusterConnection newConnection){
		boolean success = false;

		if(newConnection.getSelectedVms() != null){
			setClusterConnection(newConnection);
			try{
					// Internal commands are enabled only when the host connection is not remote.
					initializeCommands(!newConnection.getHostConnection().isRemoteConnection());
					success = true;
			}
			catch(InvalidVmException e){
			}
		}

		return success;
	}

	/**
	 * Adds every opcode that starts with buffer, so an empty buffer offers all commands. The sort
	 * also covers anything the caller had already placed in candidates.
	 */
	public void complete(String buffer, List<String> candidates){
		int i;

		ArrayList<String> selection = new ArrayList<String>();

		for(i=0; i<commands.size();i+=1)
			selection.add(commands.get(i).getOpcode());

		for(i=0; i<selection.size(); i+=1)
			if(selection.get(i).startsWith(buffer))
				candidates.add(selection.get(i));

		Collections.sort(candidates);
	}

	/**
	 * Returns the command's own execute result, or false for unknown and ambiguous lines. The file
	 * and -c modes use this to stop processing, while the interactive loop ignores it.
	 */
	private boolean handleCommand(String line) throws IOException{

		/*
		 * Construct a string with the command to be executed. If there are
		 * arguments after the command, they are removed and kept for passing to
		 * the command's execute method.
		 */
		LinkedList<String> candidates;
		String commandString = line;
		int lastIndex = commandString.length();

		// Drops trailing space-separated words until the remaining text is a prefix of some
		// opcode. For "gc hist 5" and an opcode "gc history", the full line matches nothing, so it
		// is cut at the last space to "gc hist", which yields that one candidate. A single word
		// that matches nothing ends the loop with lastIndex of -1 and no candidates.
		do{
			candidates = new LinkedList<String>();
			complete(commandString, candidates);
			// The search starts at the previous cut, which equals the truncated string's length,
			// so each pass finds the next space to the left.
			lastIndex = commandString.lastIndexOf(" ", lastIndex);
			if(lastIndex <= 0)
				break;
			commandString = commandString.substring(0, lastIndex);
		}while(candidates.size() == 0);

		int exactMatchIndex = -1;
		// With several candidates, only one that the whole line starts with is accepted. Since the
		// candidates are sorted, the alphabetically first such opcode wins, e.g. line "gc" with
		// opcodes "gc" and "gc history" picks "gc".
		if(candidates.size()!=1){
			// check, if there is an exact match in the candidate list
			for (int i = 0; i < candidates.size(); i++) {
				if (line.startsWith(candidates.get(i))) {
					exactMatchIndex = i;
					// better use the first (best) exact match
					break;
				}
			}
		}
		else exactMatchIndex = 0;

		if (candidates.size() == 0) {
			// Diagnostics here go straight to standard output, not to the ConsoleWriter, so they
			// never land in a dump file.
			System.out.println("Unknown command: " + line);
			return false;
		}
		else if (exactMatchIndex >= 0) {
				for (int i = 0; i < this.commands.size(); i++) {
					if (candidates.get(exactMatchIndex).equals(commands.get(i).getOpcode())) {
							String opcode = commands.get(i).getOpcode();
							// pos counts the characters that the line and the opcode share from
							// the start, which lets abbreviated words work. For "gc hist 5"
							// against "gc history", pos stops at 7 because ' ' differs from 'o',
							// leaving the argument text " 5", trimmed to "5".
							int pos = 0;

							for(int j = 0; j<line.length() && j < opcode.length() ; j++){
									if(line.charAt(j) == opcode.charAt(j)){
											pos++;
									} else {
											break;
									}
							}

							// Trimming drops the separator space, so an empty argument string is
							// still passed to Tokenizer.split rather than skipped.
							String arguments = line.substring(pos).trim();
							String[] args = Tokenizer.split(arguments, " ");

							return commands.get(i).execute(args);
					}
				}
		} else {
			// Reached when several opcodes match but the line starts with none of them, e.g. a
			// bare "print" shared by many commands; every candidate is listed so the user can type
			// more.
			System.out.print("Ambiguous command \"" + line + "\": ");
			for (int i = 0; i < candidates.size() - 1; i++) {
				System.out.print(candidates.get(i) + ", ");
			}
			System.out.println(candidates.get(candidates.size() - 1));
		}

		return false;
	}

	/**
	 * Trims the line and collapses each run of spaces into one, e.g. "  gc   history  5 " becomes
	 * "gc history 5". handleCommand needs this because it cuts at single spaces and compares the
	 * line to the opcode character by character. Only the ' ' character is treated as whitespace;
	 * tabs are kept.
	 */
	private String normalizeCommand(String command) {
		char[] cmdChars = command.trim().toCharArray();
		int writePos = 0, readPos;
		boolean whiteSpaceSequence = false;

		// Compacts in place: writePos never passes readPos, so writing into the same array never
		// overwrites a character that has not been read yet.
		for (readPos = 0; readPos < cmdChars.length; readPos++) {
			if (cmdChars[readPos] == ' ') {
				if (whiteSpaceSequence) {
					continue;
				} else {
					whiteSpaceSequence = true;
				}
			} else {
				whiteSpaceSequence = false;
			}
			cmdChars[writePos++] = cmdChars[readPos];
		}

		// Copies out only the compacted prefix; the tail of cmdChars still holds stale characters.
		char[] normalizedChars = new char[writePos];
		System.arraycopy(cmdChars, 0, normalizedChars, 0, writePos);

		return new String(normalizedChars);
	}

	/**
	 * Runs until readLine returns null, which ends the interactive session. Results of
	 * handleCommand are ignored, so a failing command does not stop the loop.
	 */
	private void commandLoop() throws IOException{
			String line;

			while ((line = input.readLine(false)) != null) {
					line = normalizeCommand(line);

					if (line.trim().length() == 0)
							continue;

					// A history reference is replaced by the stored line and echoed, so the user
					// sees which command is being run. If the lookup returns null, the line is
					// skipped.
					if (input.isHistoryCommand(line)) {
							line = input.getHistoryCommand(line);

							if (line == null) {
									continue;
							}

							System.out.println(line);
					}

					this.handleCommand(line);
			}
	}

	/**
	 * Executes the file line by line and stops after the first command whose handleCommand returns
	 * false. Empty lines are skipped. A missing file only prints a message, while other read
	 * errors propagate to start. The reader is closed in finally on every path.
	 */
	private void parseCommandFile(String cmdFile) throws IOException{
			BufferedReader commandReader=null;

			try{
					boolean failure;
					commandReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdFile)));
					String nextCommand=null;

					failure = false;
					while(((nextCommand = commandReader.readLine()) != null)&&(failure==false)){
							if(nextCommand.length()>0){
									failure = !handleCommand(nextCommand);
							}
					}
					if(failure==true){
							System.out.println("Stopped processing the command file "+cmdFile);
					}
			}
			catch(FileNotFoundException e){
					System.out.println("Couldn't find command file "+cmdFile);
			}
			finally{
					if(commandReader!=null){
							commandReader.close();
					}
			}
	}

	/**
	 * Runs the -c commands in the order given and returns at the first one that fails. Empty
	 * entries, such as those left by a doubled ';', are skipped.
	 */
	private void parseDirectCommands(ArrayList<String> cmds) throws IOException{
			boolean failure;

			for(String nextCommand:cmds){
					if(nextCommand.length()>0){
							failure = !handleCommand(nextCommand);
							if(failure==true){
									System.out.println("Stopped processing the direct command "+nextCommand);
									return;
							}
					}
			}
	}

	/**
	 * Describes the four columns of the VM table. Each column has a header label, a String.format
	 * pattern for its value and a content width. Every rendered column takes width plus three
	 * characters: two leading spaces and one trailing space in title and cell rows, and a '+' plus
	 * width+2 dashes in the bar.
	 */
	private enum VMListColumn
	{
		/**
		 * Filled with the selection marker, the instance id and the cluster index. For example,
		 * "(*)", 3 and 0 render as "(*) 3/0", and an empty marker gives " 3/0".
		 */
		COLUMN_CLUSTER_INFO ("InstID/VmID" , "%s %d/%d", 12),
		COLUMN_PID 			("Pid" 			, "%7d"		, 7),
		COLUMN_CPU 			("CPU[ms]" 	, "%11d" 	, 11),
		/**
		 * The label is exactly 42 characters, equal to the width, so getTitle adds no padding
		 * before it.
		 */
		COLUMN_VMINFO 		("VmTag / Java arguments / working directory", "%s", 42);

		public final static String marker = "(*)";

		private final String   label;
		private final String   format;
		private final int      width;

		private VMListColumn(String label, String format, int width)
		{
			this.label  = label;
			this.format = format;
			this.width  = width;
		}

		public String getLabel()
		{
			return label;
		}

		public String getFormat()
		{
			return format;
		}

		public int getWidth()
		{
			return width;
		}

		/**
		 * For widths 12, 7, 11 and 42, the bar is 4 plus 14+9+13+44 dashes, which is 84
		 * characters.
		 */
		public static String getBar()
		{
			StringBuilder sb = new StringBuilder();
			for (VMListColumn col : VMListColumn.values())
			{
				sb.append('+');
				for (int i = 0 ; i < col.getWidth() + 2; i++)
				{
					sb.append('-');
				}
			}
			return sb.toString();
		}

		/**
		 * Right-aligns each label in its width. A label longer than its width gets no padding and
		 * shifts the later columns.
		 */
		public static String getTitle()
		{
			StringBuilder sb = new StringBuilder();
			for (VMListColumn col : VMListColumn.values())
			{
				sb.append(' ');
				sb.append(' ');
				for (int i = 0 ; i < col.getWidth() - col.getLabel().length() ; i++)
				{
					sb.append(' ');
				}
				sb.append(col.getLabel());
				sb.append(' ');
			}
			return sb.toString();
		}

		/**
		 * Formats args with this column's pattern and right-aligns the result, e.g.
		 * COLUMN_PID.getColumn(4711) gives "  " + "   4711" + " ". With no args, it returns a
		 * blank cell of full width, which listVM uses for VMs outside a cluster.
		 */
		public String getColumn(Object... args)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(' ');
			sb.append(' ');

			String text = null;
			int textLen = 0;
			if (args.length > 0)
			{
				text = String.format(this.format, args);
				textLen = text.length();
			}

			for (int i = 0 ; i < this.getWidth() - textLen; i++)
			{
				sb.append(' ');
			}
			if (text != null)
				sb.append(text);
			sb.append(' ');

			return sb.toString();
		}
	} // end of enum VMListColumn

	/**
	 * Prints the column header of the VM list.
	 */
	public void printVMListHeader()
	{
		System.out.println();
		System.out.println(VMListColumn.getTitle());
		System.out.println(VMListColumn.getBar());
		System.out.println();
	}

	/**
	 * Prints one table entry over three lines: the columns with the VM tag, then the command line,
	 * then the working directory. The last two lines are indented to start under the tag. A null
	 * vm prints nothing.
	 */
	public void listVM(MonitoredVm vm, boolean selected, int instanceID)
	{
		if (vm == null)
		{
			return;
		}

		BoardWrapper board = vm.getBoard();

		int pid = board.getPid();
		String javaCmd = board.getJavaArgumentLine();
		String workingDir = board.getWorkingDirectory();
		String vmtag = board.getVmTag();
		// Divided by 1000 to fill the column labelled CPU[ms].
		long cpuTime = board.getCpuTime() / 1000;
		// The marker appears only for cluster VMs, which have a non-negative instanceID; a
		// selected plain VM shows no marker.
		String selectMarker = selected && instanceID >= 0 ? VMListColumn.marker : "";

		String vmLine;
		if (instanceID >= 0)
			vmLine = VMListColumn.COLUMN_CLUSTER_INFO.getColumn(selectMarker, instanceID, board.getClusterIndex());
		else
			vmLine = VMListColumn.COLUMN_CLUSTER_INFO.getColumn();

		vmLine += VMListColumn.COLUMN_PID.getColumn(pid);
		vmLine += VMListColumn.COLUMN_CPU.getColumn(cpuTime);

		System.out.print(vmLine);
		// Two extra spaces match the "  " printed before the tag, so the following lines start in
		// the same column.
		char[] pads = new char[vmLine.length() + 2];
		Arrays.fill(pads, ' ');

		System.out.print("  ");
		System.out.println(vmtag);
		System.out.print(new String(pads));

		// When a jar is known, the launch is rebuilt from the jar, the main class and the separate
		// arguments instead of printing the stored argument line.
		if ((board.getJarFileName() != null)) {
			System.out.print("-jar ");
			System.out.print(board.getJarFileName());
			System.out.print("[main class: ");
			System.out.print(board.getMainClass());
			System.out.print("]");

			String[] args = board.getJavaArguments();
			for (String arg : args)
			{
				System.out.print(" ");
				System.out.print(arg);

			}
			System.out.println();
		} else {
			System.out.println(javaCmd);
		}

		System.out.print(new String(pads));
		System.out.println(workingDir);
		System.out.println();
	}

	/**
	 * Prints a separator bar whenever the cluster flag or the id changes from one connection to
	 * the next, so consecutive entries of the same cluster stay in one block. No entry is marked
	 * as selected here.
	 */
	public void listVMConnections(Collection<ClusterConnection> conns)
	{
		printVMListHeader();

		ClusterConnection lastConnection = null;
		for (ClusterConnection conn : conns)
		{
			// The first connection has nothing before it, so it never starts a new block.
			boolean clusterEnd = (lastConnection == null) ? false : (lastConnection.isCluster() != conn.isCluster()) || (lastConnection.getId() != conn.getId());

			if (clusterEnd)
			{
				System.out.println(VMListColumn.getBar());
				System.out.println();
			}

			int instanceId = conn.isCluster() ? conn.getId() : -1;
			listVM(conn.getVm(), false, instanceId);
			lastConnection = conn;
		}

		System.out.println(VMListColumn.getBar());
	}

	/**
	 * Lists every VM of one connection. When the connection's index is negative, all VMs are
	 * marked selected; otherwise only the VM whose cluster index matches is marked.
	 */
	public void listClusterVMs(ClusterConnection conn)
	{
		printVMListHeader();
		MonitoredVm[] vms = conn.getVms();

		if (vms != null)
		{
			for (MonitoredVm vm : vms)
			{
				boolean selected = (conn.getIndex() < 0) ? true : vm.getBoard().getClusterIndex() == conn.getIndex();
				int instanceId = conn.isCluster() ? conn.getId() : -1;
				listVM(vm, selected, instanceId);
			}
		}

		System.out.println(VMListColumn.getBar());
	}

	/**
	 * Select a VM from a list of available VMs. If the list contains more than
	 * one VM the user is asked for the pid of the desired VM.
	 *
	 * @return The <code>ClusterConnection</code> of the selected VM, or <code>null</code>.
	 */
	public ClusterConnection selectVm(HostConnection hostConnection) throws IOException
	{
		ClusterConnection result = null;
		int pid = -1;
		ArrayList<ClusterConnection> selectableConns = new ArrayList<ClusterConnection>();
		HashSet<Integer> ids = new HashSet<Integer>();

		// VMs with a positive instance number are merged into one connection per instance: the
		// HashSet keeps only the first VM seen, and that VM's cluster index is used. Every other
		// VM gets its own connection by pid.
		for (MonitoredVm vm : hostConnection.getVms())
		{
			if (vm.getBoard().getInstanceNr() > 0)
			{
				if(ids.add(vm.getBoard().getInstanceNr()))
				{
					selectableConns.add(new ClusterConnection(hostConnection, vm.getBoard().getInstanceNr(), vm.getBoard().getClusterIndex()));
				}
			}
			else
			{
				selectableConns.add(new ClusterConnection(hostConnection, vm.getBoard().getPid()));
			}
		}

		if (selectableConns.size() > 0)
			this.listVMConnections(selectableConns);

		// With no VMs, null is returned. With exactly one connection, it is chosen without asking.
		// With several, the user gets up to three attempts.
		if (selectableConns.size() == 0) {
			System.out.println("No VMs running");
		} else if (selectableConns.size() > 1) {

			String readInput;
			int trial = 0;

			while (trial < 3 && result == null) {
				System.out.print("Pid => ");

				try {
					readInput = this.getInput().readLine();

					// End of input or an empty answer cancels the selection and returns null.
					if (readInput == null || readInput.length() == 0)
						break;

					pid = Integer.parseInt(readInput.trim());

					// Only a connection whose VM is alive and has the typed pid is accepted. A
					// non-number also uses up one attempt through the catch below.
					for (ClusterConnection conn : selectableConns)
					{
						MonitoredVm vm = conn.getVm();
						if (vm != null)
						{
							if (vm.isAlive())
							{
								if (vm.getBoard().getPid() == pid)
								{
									result = conn;
									break;
								}
							}
						}
					}
					if (result == null)
						System.out.println("No valid VM with pid " + pid);
					trial++;
				} catch (NumberFormatException e) {
					trial++;
					System.out.println("Please insert valid pid");
				}
			}
		} else {
			result = selectableConns.get(0);
		}

		return result;
	}

	/**
	 * Tries the pid first, then the instance number. An instance number with a non-negative
	 * clusterIndex needs a live VM at that index; a negative clusterIndex accepts the instance
	 * whenever it has any VM. On failure it prints why, naming the pid if one was given, and
	 * returns null.
	 */
	private ClusterConnection createClusterConnection(HostConnection hostConnection, int pid, int sapSystem, int clusterIndex)
	{
		ClusterConnection result = null;

		// heuristic:
		// first try to get a ClusterConnection for a pid
		if (pid > 0 && hostConnection.getVm(pid) != null && hostConnection.getVm(pid).isAlive() && pid != VmInfo.getStateInfo().getPid()){
			result = new ClusterConnection(hostConnection, pid);
		}

		// if that doesnt work, try to get a valid ClusterConnection for this cluster
		if (result == null && sapSystem >= 0)
		{
			MonitoredVm[] vms = hostConnection.getVms(sapSystem);
			if (clusterIndex >= 0)
			{
				for(int i = 0; i < vms.length && result == null; i++){
					if (vms[i].isAlive() && vms[i].getBoard().getClusterIndex() == clusterIndex)
					{
						result = new ClusterConnection(hostConnection, sapSystem, clusterIndex);
					}
				}
			}
			else
			{
				if(vms.length > 0)
					result = new ClusterConnection(hostConnection, sapSystem, -1);
			}


		}

		if (result == null)
		{
			if (pid == -1 && sapSystem == -1) {
				System.out.println("Either -pid or -sapSystem has to be set");
				JvmMon.printUsage();
			} else {
				String errorString = null;

				if (pid != -1){
					errorString = "Cannot find (or attach to) VM with pid "+pid;
				} else if (sapSystem != -1) {
					errorString = "Cannot find (or attach to) VM in cluster with instance number "+sapSystem+" and cluster index "+clusterIndex;
				}

				// Remote targets get host and port appended to the message, so it is clear which
				// machine was searched.
				if (hostConnection.isRemoteConnection())
					errorString += " on " + hostConnection.getHostname() + ":" + hostConnection.getPort();

				System.out.println(errorString);
			}
		}
		return result;
	}

	private static class IllegalJvmmonArgsException extends Exception{

		public IllegalJvmmonArgsException(String s) {
			super(s);
		}
	}

	/**
	 * Holds the parsed command-line options. The value -1 means "not given" for pid, instanceNo
	 * and clusterIndex, and null means "not given" for the strings and the command list. The port
	 * defaults to 1099.
	 */
	private static class JvmmonArgs{
		public String hostname = null;
		public int port = 1099;
		public String cmdFile = null;
		public ArrayList<String> directCommands = null;
		public int pid = -1;
		public int instanceNo = -1;
		public int clusterIndex = -1;

		/**
		 * Throws when an option lacks its value or a number cannot be parsed. Unknown options are
		 * all reported, then the usage is printed and null is returned, so start exits quietly.
		 */
		static JvmmonArgs parse(String[] args) throws IllegalJvmmonArgsException
		{
			JvmmonArgs result = new JvmmonArgs();
			int unknownOptionsFound;
			unknownOptionsFound = 0;

			/*
			 * Go through all command line arguments and handle them.
			 */
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-hostname")) {
					if (i + 1 >= args.length)
						throw new IllegalJvmmonArgsException("-hostname option requires argument");

					result.hostname = new String(args[++i]);
				} else if (args[i].equals("-port")) {
					if (i + 1 >= args.length)
						throw new IllegalJvmmonArgsException("-port option requires argument");
					try {
						result.port = Integer.parseInt(args[++i]);
					} catch (NumberFormatException nfe) {
						throw new IllegalJvmmonArgsException("port is not a number");
					}
				}
				else if (args[i].equals("-cmd")) {
					if(i+1>=args.length)
						throw new IllegalJvmmonArgsException("-cmd option requires argument");
					result.cmdFile = new String(args[++i]);
				}
				else if (args[i].equals("-c")){
					if(i+1>=args.length)
						throw new IllegalJvmmonArgsException("-c option requires an additional argument");

					if(result.directCommands==null)
						result.directCommands = new ArrayList<String>();

					String commandOrMultipleCommands = new String(args[++i]);
					String[] cmdParts = commandOrMultipleCommands.split(";");
					for (String commandWithArgs : cmdParts)
						result.directCommands.add(commandWithArgs);
				}
				else if (args[i].equals("-pid")) {
					if (i + 1 >= args.length)
						throw new IllegalJvmmonArgsException("-pid option requires argument");
					try {
						result.pid = Integer.parseInt(args[++i]);
					} catch (NumberFormatException nfe) {
						throw new IllegalJvmmonArgsException("pid is not a number");
					}
				} else if (args[i].equals("-sapSystem")) {
					if (i + 1 >= args.length)
						throw new IllegalJvmmonArgsException("-sapSystem option requires argument");

					try {
						// The value is split by Tokenizer on ':'. The first part is the instance
						// number and the optional second part the cluster index. For example,
						// "12:3" gives 12 and 3, while "12" or "12:*" leave the index at -1.
						String[] parts = com.sap.jvm.tools.util.Tokenizer.split(args[++i], ":");
						result.instanceNo = Integer.parseInt(parts[0]);
						result.clusterIndex = -1;

						if (parts.length > 1 && !parts[1].equals("*"))
							result.clusterIndex = Integer.parseInt(parts[1]);
					} catch (NumberFormatException nfe) {
						throw new IllegalJvmmonArgsException("sapSystem has not valid format");
					}
				} else if (args[i].equals("-help") || args[i].equals("-h") || args[i].equals("-gui")) {
					// ignore argument here
				} else {
					System.out.println("Unknown option: "+args[i]);
					unknownOptionsFound+=1;
				}
			}

			if(unknownOptionsFound>0){
				JvmMon.printUsage();
				result = null;
			}

			return result;
		}
	}

	/**
	 * A null result from parse means usage was already printed, so start just returns.
	 */
	public void start(String[] args) {
		JvmmonArgs jvmmonArgs;
		try
		{
			jvmmonArgs = JvmmonArgs.parse(args);
		}
		catch(IllegalJvmmonArgsException e)
		{
			System.out.println(e.getMessage());
			return;
		}

		if(jvmmonArgs == null)
			return;

		HostConnection hostConnection = null;

		hostConnection = new HostConnection(jvmmonArgs.hostname, jvmmonArgs.port);

		if (InspectorNatives.couldElevate())
		{
			System.err.println("WARNING: jvmmon is not run as administrator. This might limit the number of visible JVMs.");
		}

		try{

				/*
				 * Commands from a file or the command line run non-interactively,
				 * so no ConsoleReader is created for them.
				 */
				if (jvmmonArgs.cmdFile != null || jvmmonArgs.directCommands != null)
				{
						input = null;
						this.connection = createClusterConnection(hostConnection, jvmmonArgs.pid, jvmmonArgs.instanceNo, jvmmonArgs.clusterIndex);
						if (connection != null)
						{
								this.initializeCommands(!hostConnection.isRemoteConnection());
								if(jvmmonArgs.cmdFile!=null)
										parseCommandFile(jvmmonArgs.cmdFile);
								if(jvmmonArgs.directCommands != null)
										parseDirectCommands(jvmmonArgs.directCommands);
						}
				}
				else
				{
						input = new ConsoleReader(this);
						// Without a pid or instance number, the user picks a VM interactively; a
						// cancelled or empty choice ends the program.
						if (jvmmonArgs.pid == -1 && jvmmonArgs.instanceNo == -1)
						{
								this.connection = selectVm(hostConnection);
						}
						else
						{
							this.connection = createClusterConnection(hostConnection, jvmmonArgs.pid, jvmmonArgs.instanceNo, jvmmonArgs.clusterIndex);
						}

						if (connection == null)
								return;
						// Commands must be built after the connection exists, because the command
						// constructors can throw InvalidVmException.
						this.initializeCommands(!hostConnection.isRemoteConnection());
						commandLoop();
				}
		}
		catch(IOException ioe){
				ioe.printStackTrace();
		}
		catch (InvalidVmException ive){
				ive.printStackTrace();
		}
	}

	public ConsoleReader getInput(){
		return input;
	}

	public ConsoleWriter getOutput(){
		return output;
	}

	/**
	 * Closes the old writer's PrintWriter only when it writes to a dump file, so the console
	 * stream itself is never closed.
	 */
	public void setOutput(ConsoleWriter writer){
		if(output!=null){
			if(output.hasDumpFile()){
				output.getPrintWriter().close();
			}
		}

		output = writer;
	}

	public ClusterConnection getClusterConnection(){
		return connection;
	}

	public void setClusterConnection(ClusterConnection connection){
		this.connection = connection;
	}

	/**
	 * Only valid in interactive mode, where start has created the ConsoleReader.
	 */
	public String[] getHistory(){
		return input.getHistory();
	}

	/**
	 * Returns the live list itself, so changes made by a caller affect command dispatch.
	 */
	public ArrayList<Command> getCommands(){
		return commands;
	}

	/* start the command interpreter */
	public static void main(String[] args){
		JvmMonConsole jvmMon = new JvmMonConsole();

		jvmMon.start(args);
	}
}
