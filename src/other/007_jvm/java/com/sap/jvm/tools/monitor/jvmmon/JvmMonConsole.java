/*
 * Runs an interactive or scripted monitoring console that connects through a HostConnection to a
 * host, picks one target VM or cluster, and dispatches typed lines to registered Command objects.
 * start parses the options, opens the host connection (asking for a password token if the first
 * attempt fails with a RemoteException), then builds a ClusterConnection either by prompting or
 * from -pid/-sapSystem. The command list is built only after a connection exists, because its
 * content depends on whether the host is local. Each line then passes through normalizeCommand and
 * handleCommand, which resolves an opcode by prefix completion and passes the remaining words as
 * arguments. Interactive lines whose command succeeds are kept in the history that "!" recalls.
 */
package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.impl.monitor.remoteCluster.secure.SecureSocketFactoryProvider;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.console.ConsoleReader;
import com.sap.jvm.tools.console.ConsoleWriter;
import com.sap.jvm.tools.monitor.jvmmon.command.ChangeCommandLineFlagsCommand;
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
import com.sap.jvm.tools.monitor.jvmmon.command.MethodInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintArenaStatisticsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintClusterMemoryInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintDebuggingInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintTraceFlagsCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVirtualizationInfoCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmMemoryInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVmPerformanceInformationCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.QuitCommand;
import com.sap.jvm.tools.monitor.jvmmon.command.ReprocessCompileCommandsCommand;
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
 * Acts as its own completer: the ConsoleReader built in start receives this instance, so tab
 * completion and command dispatch both read the same commands list.
 */
public class JvmMonConsole implements Completor {
    /**
     * Stays null until start runs. It is created before selectVm because selectVm reads the pid
     * answer through getInput, and it is set to null in command-file mode.
     */
    private ConsoleReader input = null;
    /**
     * Replaced through setOutput; commands are constructed with this console and can reach the
     * writer through getOutput.
     */
    private ConsoleWriter output = new ConsoleWriter();
    /**
     * The current target, set in start or by setClusterConnection and switchToClusterConnection;
     * it is null until a VM has been chosen.
     */
    private ClusterConnection connection = null;
    /**
     * Holds, in order, the interactive lines whose command returned true. "!n" indexes it from
     * zero, and replayed lines are not added again.
     */
    private ArrayList<String> history = new ArrayList<String>();
    /**
     * Rebuilt by initializeCommands and kept sorted; complete and handleCommand both search it by
     * opcode.
     */
    private ArrayList<Command> commands = new ArrayList<Command>();

    /**
     * Left-pads with spaces to at least length characters: (42, 5) gives "   42". A number already
     * as long as length or longer, such as (123456, 3), comes back unpadded, and a minus sign
     * counts toward the length.
     */
    public static String getPaddedNumber(int number, int length) {
        String numberString = String.valueOf(number);
        String padding = "";

        for (int k = numberString.length(); k < length; k++) {
            padding = padding + " ";
        }

        return padding + numberString;
    }

    /**
     * Always returns true, and initializeCommands does not check the result.
     */
    private boolean addCommand(Command cmd) {
        commands.add(cmd);
        return true;
    }

    /**
     * Both callers pass true for a local connection, so the five commands in the internal block
     * are offered only when the monitored host is not remote.
     */
    private void initializeCommands(boolean internal) throws InvalidVmException {
        // Clearing first lets switchToClusterConnection call this again without keeping entries
        // from an earlier connection. An InvalidVmException thrown by a constructor leaves the
        // list partly filled.
        commands.clear();

        /* all jvms which can be connected to */
        boolean attachable = true;

        /**
         * set up command list
         */
        addCommand(new DisplayVmsCommand(this));
        // Several command classes are registered twice with different boolean flags, which gives
        // two separate entries built from one class.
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
        addCommand(new PrintArenaStatisticsCommand(this, false));
        addCommand(new PrintArenaStatisticsCommand(this, true));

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
            addCommand(new MethodInfoCommand(this));
            addCommand(new DeoptimizeMethodCommand(this));
            addCommand(new DeoptimizeAllCommand(this));
            addCommand(new ForceCompileCommand(this));
            addCommand(new ForceOSRCompileCommand(this));
            addCommand(new ReprocessCompileCommandsCommand(this));
        }

        if (internal) {
            addCommand(new DumpSafepointStateCommand(this));
            addCommand(new ChangeCommandLineFlagsCommand(this));
            addCommand(new StopCommandLineProfilingCommand(this));
            addCommand(new CrashVmCommand(this));
            addCommand(new SetCoreSizeToMax(this));
        }

        // Sorting by the Command natural order must come after every add, so that complete,
        // handleCommand and getCommands all see one order.
        Collections.sort(commands);

    }

    /**
     * Returns false and changes nothing when the new connection reports no selected VMs. Otherwise
     * the connection is switched before the commands are rebuilt, so on an InvalidVmException the
     * new connection stays in place while false is returned.
     */
    public boolean switchToClusterConnection(ClusterConnection newConnection) {
        boolean success = false;

        if (newConnection.getSelectedVms() != null) {
            setClusterConnection(newConnection);

            try {
                // Rebuilt because the internal commands depend on whether the new host is remote.
                initializeCommands(!newConnection.getHostConnection().isRemoteConnection());
                success = true;
            } catch (InvalidVmException e) {
                // nothing
            }
        }

        return success;
    }

    /**
     * complete pattern buffer
     * @param buffer pattern buffer
     * @param candidates list for candidates
     */
    public void complete(final String buffer, final List<String> candidates) {
        // Collects every opcode that begins with buffer, and an empty buffer matches all of them.
        // Candidates are appended, so entries already in the caller's list are kept and sorted
        // together with them.
        ArrayList<String> selection = new ArrayList<String>();

        for (int i = 0; i < commands.size(); i++) {
            selection.add(commands.get(i).getOpcode());
        }

        for (int i = 0; i < selection.size(); i++) {
            if (selection.get(i).startsWith(buffer)) {
                candidates.add(selection.get(i));
            }
        }

        // Sorted, so handleCommand's first-prefix search and its ambiguity message see the
        // candidates in alphabetical order.
        Collections.sort(candidates);
    }

    /**
     * Returns the command's execute result, or false when no opcode matches or more than one does.
     * commandLoop records history based on this value, and parseCommandFile stops on it.
     */
    private boolean handleCommand(String line) throws IOException {
        /* Complete the command we're just trying to detect */
        int lastIndex = line.length();
        String commandString = line;
        LinkedList<String> candidates;
        // Shrinks the input one word at a time from the right until some opcode starts with what
        // is left. For "abc def 5" with no match, lastIndexOf(" ", 9) gives 7 and "abc def" is
        // tried next; then index 3 gives "abc". The loop stops once candidates appear or no space
        // remains after index 0.
        do {
            candidates = new LinkedList<String>();
            complete(commandString, candidates);
            // The search runs backward from the previous cut, so each pass removes exactly the
            // last word of the shortened string.
            lastIndex = commandString.lastIndexOf(" ", lastIndex);
            // The check comes after complete, so the final, shortest string is still tried before
            // giving up; a one-word line is tried only once.
            if (lastIndex <= 0) {
                break;
            }
            commandString = commandString.substring(0, lastIndex);
        } while (candidates.size() == 0);

        // Stays -1 when several candidates exist and none is a prefix of the full line; that case
        // is reported as ambiguous below.
        int exactMatchIndex = -1;
        // Workaround
        // When more than one command is a prefix of another one the resulting candidate
        // list is not completly correct in all cases. So in case
        // when we have more than one candidate we have to check if there is
        // an exact match.
        if (candidates.size() != 1) {
            // Candidates are sorted, so the first one, in alphabetical order, that the line starts
            // with is taken.
            for (int i = 0; i < candidates.size(); i++) {
                if (line.startsWith(candidates.get(i))) {
                    exactMatchIndex = i;
                    break;
                }
            }
        } else {
            exactMatchIndex = 0;
        }

        /* no completion at all: unknown command */
        if (candidates.size() == 0) {
            System.out.println("Unknown command: " + line);
            return false;
        }

        // A chosen candidate always equals some opcode, because candidates come from opcodes, so
        // the loop below finds its command.
        if (exactMatchIndex >= 0) {
            String opcode = null;
            for (int i = 0; i < commands.size(); i++) {
                /* only consider completing the opcode */
                if (candidates.get(exactMatchIndex).equals(commands.get(i).getOpcode())) {
                    opcode = commands.get(i).getOpcode();

                    /* everything up to end of command is part of "name" */
                    int pos = 0;
                    // Counts the leading characters shared by the line and the opcode. With opcode
                    // "ab" and line "ab 3 4" it stops at 2, leaving " 3 4" as the argument part.
                    while (pos < line.length() &&
                            pos < opcode.length() &&
                            line.charAt(pos) == opcode.charAt(pos)) {
                        pos++;
                    }

                    // Trimming drops the single separating space that normalizeCommand left, so
                    // "ab 3 4" yields "3 4", which is split into two arguments.
                    String arguments = line.substring(pos).trim();
                    /* divide command into single arguments */
                    String[] args = Tokenizer.split(arguments, " ");

                    return commands.get(i).execute(args);
                }
            }
        } else {
            // Lists every candidate separated by commas, with the last one ending the line, e.g.
            // Ambiguous command "x": xa, xb.
            System.out.print("Ambiguous command \"" + line + "\": ");
            for (int i = 0; i < candidates.size() - 1; i++) {
                System.out.print(candidates.get(i) + ", ");
            }
            System.out.println(candidates.get(candidates.size() - 1));
        }

        return false;
    }

    /**
     * rebuild command string. Only one whitespace is allowed between two words.
     * It also removes leading and all unneeded trailing whitespaces.
     * @param command that should be normalized
     * @return normalized command
     */
    private String normalizeCommand(String command) {
        // Only the space character is collapsed; tabs and other whitespace inside the line are
        // copied unchanged, though trim removes them at the ends. Example: "  a   b  " becomes "a
        // b".
        char[] cmdChars = command.trim().toCharArray();
        int writePos = 0;
        boolean whiteSpaceSequence = false;

        for (int readPos = 0; readPos < cmdChars.length; readPos ++) {
            // remove unneeded whitespaces
            if (cmdChars[readPos] == ' ') {
                if (whiteSpaceSequence) {
                    continue;
                } else {
                    whiteSpaceSequence = true;
                }
            } else {
                whiteSpaceSequence = false;
            }

            // writePos never passes readPos, so compacting inside the same array never overwrites
            // a character that is still to be read.
            cmdChars[writePos++] = cmdChars[readPos];
        }

        // only the compacted part of the buffer belongs to the result
        char[] normalizedChars = new char[writePos];
        System.arraycopy(cmdChars, 0, normalizedChars, 0, writePos);

        return new String(normalizedChars);
    }

    /**
     * Runs until readLine returns null. Plain lines run directly; "!" and "!!" repeat the newest
     * history entry, "!n" repeats entry n, and "!text" repeats the newest entry starting with
     * text.
     */
    private void commandLoop() throws IOException {
        String line;

        while ( (line = input.readLine(false)) != null) {
            line = normalizeCommand(line);

            // normalizeCommand has already trimmed the line, so this skips blank lines without
            // calling handleCommand.
            if (line.trim().length() == 0) {
                continue;
            }

            if ("!!".equals(line) || "!".equals(line)) {
                // With an empty history the repeat request is ignored silently.
                if (history.size() > 0) {
                    String lastLine = history.get(history.size() - 1);
                    System.out.println(lastLine);
                    // Replayed lines are echoed first and their result is ignored, so a repeat
                    // never grows the history.
                    handleCommand(lastLine);
                }
            } else if (line.startsWith("!") && line.length() > 1) {
                String pattern = line.substring(1);

                /* if the pattern is a number, we try looking up the history by that number */
                int historyPos = -1;
                try {
                    // A number outside 0..size-1, such as "!99" with three entries, falls through
                    // to the prefix search using "99" as the text.
                    historyPos = Integer.parseInt(pattern);
                } catch (NumberFormatException ignored) {
                }
                if (historyPos >= 0 && historyPos < history.size()) {
                    String lastLine = history.get(historyPos);
                    System.out.println(lastLine);
                    handleCommand(lastLine);
                } else {
                    // Searches newest first and runs only the first match; when nothing matches,
                    // nothing is printed.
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
                // Only lines whose command returned true are kept, so unknown, ambiguous or
                // failing lines cannot be recalled with "!".
                if (handleCommand(line)) {
                    history.add(line);
                }
            }
        }
    }

    /**
     * parse optional command file specified by "-cmd" argument
     */
    private void parseCommandFile(String cmdFile) throws IOException {
        // Runs each non-empty line through handleCommand, without normalizeCommand and without
        // history, and stops after the first line whose command returns false. An IOException
        // other than a missing file propagates to start.
        try {
            BufferedReader commandReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdFile)));
            String nextCommand = null;
            boolean failure = false;

            // failure is tested after readLine, so once a command fails one more line is read but
            // not executed.
            while ( ( (nextCommand = commandReader.readLine()) != null) && !failure) {
                if (nextCommand.length() > 0) {
                    failure = !handleCommand(nextCommand);
                }
            }

            /* failure is true only if a command failed */
            if (failure) {
                System.out.println("Stopped processing the command file " + cmdFile );
            }
        } catch (FileNotFoundException e) {
            System.out.println("Couldn't find command file " + cmdFile);
        }
    }

    /**
     * Lays out the VM table. Each column prints as two spaces, the text right-aligned in width
     * characters, and one trailing space, so a column is width + 3 wide unless its text is longer.
     */
    private static enum VMListColumn {
        /**
         * Formatted from the select marker, the instance id and the VM index. With marker "(*)",
         * instance 3 and index 1 it reads "(*) 3/1", seven characters padded to twelve.
         */
        COLUMN_CLUSTER_INFO("InstID/VmID", "%s %d/%d", 12),
        COLUMN_PID("Pid", "%7d", 7),
        COLUMN_CPU("CPU[ms]", "%11d", 11),
        COLUMN_VMINFO("VmTag / Java arguments / working directory", "%s", 42);

        /**
         * Shown only for selected VMs of instance-type clusters, as listVM decides.
         */
        public static final String marker = "(*)";

        private final String label;
        private final String format;
        private final int width;

        VMListColumn(String label, String format, int width) {
            this.label = label;
            this.format = format;
            this.width = width;
        }

        public String getLabel() {
            return label;
        }

        public String getFormat() {
            return format;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Each column adds '+' and width + 2 dashes. With widths 12, 7, 11 and 42 the bar is 4 +
         * 80 = 84 characters, the same as the title row.
         */
        public static String getBar() {
            StringBuilder sb = new StringBuilder();
            for (VMListColumn col : values()) {
                sb.append('+');
                for (int i = 0; i < col.getWidth() + 2; i ++) {
                    sb.append('-');
                }
            }
            return sb.toString();
        }

        public static String getTitle() {
            StringBuilder sb = new StringBuilder();
            for (VMListColumn col : values()) {
                sb.append(' ');
                sb.append(' ');
                // A label longer than its width gets no padding and widens the row. Every label
                // here fits, and "VmTag / Java arguments / working directory" fills its 42
                // characters exactly.
                for (int i = 0; i < col.getWidth() - col.getLabel().length(); i ++) {
                    sb.append(' ');
                }
                sb.append(col.getLabel());
                sb.append(' ');
            }
            return sb.toString();
        }

        /**
         * With no arguments it returns a blank column of width + 3 spaces, which listVM uses for
         * VMs outside instance clusters. COLUMN_PID.getColumn(1234) gives two spaces, "   1234"
         * and one space.
         */
        public String getColumn(Object... args) {
            StringBuilder sb = new StringBuilder();

            sb.append(' ');
            sb.append(' ');

            String text = null;
            int textLen = 0;

            if (args.length > 0) {
                text = String.format(format, args);
                textLen = text.length();
            }

            // When the text is wider than the column the loop does not run, so long values push
            // later columns to the right instead of being cut.
            for (int i = 0; i < getWidth() - textLen; i ++) {
                sb.append(' ');
            }

            if (text != null) {
                sb.append(text);
            }
            sb.append(' ');

            return sb.toString();
        }
    }

    public void printVMListHeader() {
        System.out.println();
        System.out.println(VMListColumn.getTitle());
        System.out.println(VMListColumn.getBar());
        System.out.println();
    }

    /**
     * Prints one entry as three lines: the cluster, pid and CPU columns followed by the VM tag,
     * then the arguments, then the working directory, both indented under the tag. A null vm
     * prints nothing. An InvalidVmException stops the entry where it occurred, and the blank
     * separator line is still printed.
     */
    public void listVM(Vm vm, boolean selected, int instanceID) {
        if (vm == null) {
            return;
        }

        try {
            int pid = vm.getStateInfo().getPid();
            VmStartInfo startInfo = vm.getStartInfo();
            String javaCmd = startInfo.getJavaArguments();
            String workingDir = startInfo.getWorkingDirectory();
            String vmtag = startInfo.getVmTag();
            // Divided by 1000 before being shown under the "CPU[ms]" heading; integer division
            // drops the remainder.
            long cpuTime = vm.getTimeInfo().getCpuTime() / 1000;

            // The marker is kept off for clusters that are not instance clusters, whose first
            // column is blank anyway.
            String selectMarker = selected && instanceID >= 0 ? VMListColumn.marker : "";

            String vmLine;
            if (instanceID >= 0) {
                vmLine = VMListColumn.COLUMN_CLUSTER_INFO.getColumn(selectMarker, instanceID, vm.getVmIndex());
            } else {
                vmLine = VMListColumn.COLUMN_CLUSTER_INFO.getColumn();
            }
            vmLine += VMListColumn.COLUMN_PID.getColumn(pid);
            vmLine += VMListColumn.COLUMN_CPU.getColumn(cpuTime);

            System.out.print(vmLine);
            // Two longer than the printed columns because the tag is preceded by two spaces, so
            // the following lines start exactly under the tag.
            char[] pads = new char[vmLine.length()+2];
            Arrays.fill(pads, ' ');

            System.out.print("  ");
            System.out.println(vmtag);

            System.out.print(new String(pads));
            // For a jar launch the line is rebuilt from the jar name, the main class and the
            // argument array; otherwise the Java argument string is printed as it is.
            if (startInfo.getJarFilename() !=null){
               System.out.print("-jar ");
               System.out.print(startInfo.getJarFilename());
               System.out.print("[main class: ");
               System.out.print(startInfo.getMainClass());
               System.out.print("]");
               for(String arg: startInfo.getJavaArgumentsAsArray()){
                   System.out.print(" ");
                   System.out.print(arg);
               }
               System.out.println();

            }else{
               System.out.println(javaCmd);
            }



            System.out.print(new String(pads));
            System.out.println(workingDir);
        }
        catch (InvalidVmException e) {
        }
        System.out.println();
    }

    /**
     * Assumes that connections of one cluster are adjacent in conns, because a separator bar is
     * printed only when the type or id changes from the previous entry. No VM is marked as
     * selected here.
     */
    public void listVMConnections(Collection<ClusterConnection> conns) {
        printVMListHeader();

        ClusterConnection lastConnection = null;
        for (ClusterConnection conn : conns) {
            /* if last connection was in a different cluster --> print seperator bar */
            boolean clusterEnd = lastConnection != null && ((lastConnection.getType() != conn.getType())
                                  || lastConnection.getId() != conn.getId());
            if (clusterEnd) {
                System.out.println(VMListColumn.getBar());
                System.out.println();
            }

            // Only instance clusters have an id to show; -1 blanks the first column in listVM.
            int instanceId = conn.getType() == ClusterType.CLUSTER_TYPE_INSTANCE ? conn.getId() : -1;
            listVM(conn.getVm(), false, instanceId);

            lastConnection = conn;
        }
        // Closes the table; with an empty collection only the header and this bar appear.
        System.out.println(VMListColumn.getBar());
    }

    /**
     * Marks every VM as selected when the connection's index is negative, and otherwise only the
     * VM whose index equals it.
     */
    public void listClusterVMs(ClusterConnection conn) {
        printVMListHeader();
        Vm[] vms = conn.getVms();

        if (vms != null) {
            for (Vm vm : vms) {
                boolean selected = conn.getIndex() < 0 || vm.getVmIndex() == conn.getIndex();
                int instanceId = conn.getType() == ClusterType.CLUSTER_TYPE_INSTANCE ? conn.getId() : -1;
                listVM(vm, selected, instanceId);
            }
        }

        System.out.println(VMListColumn.getBar());
    }

    /**
     * Gathers every attachable VM into a candidate list and prints it. A single candidate is
     * returned directly; with several, the method asks for a pid. Returns null when there are no
     * candidates, on an unknown cluster type, on an empty answer, or after three failed answers.
     * input must already be set, because the pid is read through getInput.
     */
    public ClusterConnection selectVm(HostConnection hostConnection) throws IOException {
        ClusterConnection result = null;
        int pid = -1;

        List<ClusterConnection> selectableConns = new ArrayList<ClusterConnection>();

        ClusterInfo[] clusterInfo = hostConnection.getClusterInfo();

        for (int i = 0; i < clusterInfo.length; i++) {
            /* cluster not attachable to its own VM */
            if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
                ProcessClusterInfo pci = (ProcessClusterInfo) clusterInfo[i];
                // For a local connection this excludes the process running this console; for a
                // remote one, every attachable process cluster qualifies.
                if ( (hostConnection.isRemoteConnection() || pci.getProcessId() != VmInfo.getStateInfo().getPid()) && pci.isAttachable()) {
                    pid = pci.getProcessId();

                    Vm vm = hostConnection.getVm(pid);
                    if (vm != null) {
                        selectableConns.add(new ClusterConnection(hostConnection, pid));
                    }
                }
            } else if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
                InstanceClusterInfo ici = (InstanceClusterInfo) clusterInfo[i];
                if (ici.isAttachable()) {
                    int instanceNo = ici.getInstanceId();
                    Vm[] vms = hostConnection.getVms(instanceNo);

                    // Every VM of an attachable instance cluster becomes its own connection, keyed
                    // by instance number and VM index.
                    for (Vm vm : vms) {
                        selectableConns.add(new ClusterConnection(hostConnection, instanceNo, vm.getVmIndex()));
                    }
                }
            } else {
                // Returning null here means the clusters already collected are never shown.
                System.out.println("Unknown cluster type " + clusterInfo[i].getType());
                return result;
            }
        }

        if (selectableConns.size() > 0) {
            listVMConnections(selectableConns);
        }

        // result stays null if there are none or no valid VM was chosen
        if (selectableConns.size() == 0) {
            System.out.println("No VMs running");
        } else if (selectableConns.size() > 1) {
            // Allows at most three tries; an empty line or end of input ends prompting at once
            // with null.
            for (int trial = 0; trial < 3 && result == null; trial++) {
                System.out.print("Pid => ");

                try {
                    String input = getInput().readLine();
                    if (input == null || input.length() == 0) {
                        break;
                    }

                    // Leading and trailing spaces are accepted. Anything else that is not numeric
                    // reaches the NumberFormatException handler and uses up a try.
                    pid = Integer.parseInt(input.trim());
                    for (ClusterConnection conn : selectableConns) {
                        Vm vm = conn.getVm();
                        // Matches against the pid the VM reports now, so a VM that has become
                        // invalid since the listing cannot be chosen.
                        if (vm != null && vm.isValid() && vm.getStateInfo().getPid() == pid) {
                            result = conn;
                            break;
                        }
                    }

                    if (result == null) {
                        System.out.println("No valid VM with pid " + pid);
                    }
                }
                catch (NumberFormatException nfe) {
                    System.out.println("Please insert valid pid");
                }
                catch (InvalidVmException ive) {
                    // Shows the pid parsed in this try; the try still counts toward the three.
                    System.out.println("VM with pid " + pid + " seems to invalid");
                    continue;
                }
            }
        } else {
            // A single candidate is taken without prompting.
            result = selectableConns.get(0);
        }
        return result;
    }

    /**
     * Turns the -pid and -sapSystem options into a connection. The pid is tried first and must be
     * positive, refer to a valid VM, and differ from this console's own pid. Only if that gives
     * nothing is the instance number used. On failure it prints the reason, or the usage text when
     * neither option was given, and returns null.
     */
    private ClusterConnection createClusterConnection(HostConnection hostConnection, int pid, int sapSystem, int clusterIndex) {
        ClusterConnection result = null;

        if (pid > 0 && hostConnection.getVm(pid) != null && hostConnection.getVm(pid).isValid()
                && pid != VmInfo.getStateInfo().getPid()) {
            result = new ClusterConnection(hostConnection, pid);
        }

        if (result == null && sapSystem >= 0) {
            Vm[] vms = hostConnection.getVms(sapSystem);
            // A cluster index requires a valid VM whose reported index matches. An
            // InvalidVmException for one VM just moves the search on to the next.
            if (clusterIndex >= 0) {
                for (int i = 0; i < vms.length && result == null; i++) {
                    try {
                        if (vms[i].isValid() && vms[i].getStateInfo().getVmIndex() == clusterIndex) {
                            result = new ClusterConnection(hostConnection, sapSystem, clusterIndex);
                        }
                    } catch (InvalidVmException ive) {
                        result = null;
                    }
                }
            } else if (vms.length > 0) {
                // Use the first VM
                result = new ClusterConnection(hostConnection, sapSystem, -1);
            }
        }

        if (result == null) {
            // Both values still -1 means neither option was given. A value such as -2 for pid is
            // reported as "not found" instead.
            if (pid == -1 && sapSystem == -1) {
                System.out.println("Either -pid or -sapSystem has to be set");

                JvmMon.printUsage();
            } else {
                String errorString = null;
                // When both options were given, the message names only the pid.
                if (pid != -1) {
                    errorString = "Cannot find (or attach to) VM with pid " + pid;
                } else if (sapSystem != -1) {
                    errorString = "Cannot find (or attach to) VM in cluster with instance number " + sapSystem
                            + " and cluster index " + clusterIndex;
                }

                // For local connections the message omits the host and port.
                if (hostConnection.isRemoteConnection()) {
                    errorString += " on " + hostConnection.getHostname() + ":" + hostConnection.getPort();
                }

                System.out.println(errorString);
            }
        }

        return result;
    }


    /**
     * Carries the message that start prints before returning when option parsing fails.
     */
    private static class IllegalJvmmonArgsException extends Exception {
        public IllegalJvmmonArgsException(String s) {
            super(s);
        }
    }


    /**
     * Holds the parsed command-line options; each -1 means "not given", and start and
     * createClusterConnection test it that way.
     */
    private static class JvmmonArgs {
        public String hostname = null;
        /**
         * The default 1099 is the standard RMI registry port.
         */
        public int port = 1099;
        public String cmdFile = null;

        /**
         * used by method createClusterConnection()
         */
        public int pid = -1;
        public int instanceNo = -1;
        public int clusterIndex = -1;


        /**
         * Scans left to right and takes the next word as the value of each option that needs one;
         * a later repeat of an option overrides an earlier one. A missing or non-numeric value
         * aborts with an IllegalJvmmonArgsException, while unknown words are only reported.
         */
        static JvmmonArgs parse(String[] args) throws IllegalJvmmonArgsException {
            JvmmonArgs result = new JvmmonArgs();

            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-hostname")) {
                    if (i + 1 >= args.length) {
                        throw(new IllegalJvmmonArgsException("-hostname option requires argument"));
                    } else {
                        result.hostname = new String(args[++i]);
                    }
                } else if (args[i].equals("-port")) {
                    if (i + 1 >= args.length) {
                        throw(new IllegalJvmmonArgsException("-port option requires argument"));
                    } else {
                        try {
                            result.port = Integer.parseInt(args[++i]);
                        } catch (NumberFormatException nfe) {
                            throw(new IllegalJvmmonArgsException("port is not a number"));
                        }
                    }
                } else if (args[i].equals("-cmd")) {
                    if (i + 1 >= args.length) {
                        throw(new IllegalJvmmonArgsException("-cmd option requires argument"));
                    } else {
                        result.cmdFile = new String(args[++i]);
                    }
                } else if (args[i].equals("-pid")) {
                    if (i + 1 >= args.length) {
                        throw(new IllegalJvmmonArgsException("-pid option requires argument"));
                    } else {
                        try {
                            result.pid = Integer.parseInt(args[++i]);
                        } catch (NumberFormatException nfe) {
                            throw(new IllegalJvmmonArgsException("pid is not a number"));
                        }
                    }
                } else if (args[i].equals("-sapSystem")) {
                    if (i + 1 >= args.length) {
                        throw(new IllegalJvmmonArgsException("-sapSystem option requires argument"));
                    } else {
                        try {
                            // "3:2" sets instance 3 and cluster index 2; "3" or "3:*" leaves the
                            // index at -1, meaning any VM of the instance.
                            String[] parts = Tokenizer.split(args[++i], ":");

                            result.instanceNo = Integer.parseInt(parts[0]);
                            result.clusterIndex = -1;

                            if (parts.length > 1 && !parts[1].equals("*")) {
                                result.clusterIndex = Integer.parseInt(parts[1]);
                            }
                        } catch (NumberFormatException nfe) {
                            throw(new IllegalJvmmonArgsException("sapSystem has not valid format"));
                        }
                    }
                } else if (args[i].equals("-help") || args[i].equals("-gui")) {
                    // Ignored here
                } else {
                    // Parsing continues after an unknown option, so the remaining options still
                    // take effect.
                    System.out.println("Unknown option: " + args[i]);
                }
            }

            return result;
        }
    }

    /**
     * class for masking password input for secure JVM Monitor
     */
    private static class PasswordThread extends Thread {
        private volatile boolean stop;
        private char echo = '*';

        PasswordThread(char echo) {
            this.echo = echo;
        }

        public void run() {
            int priority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                stop = true;
                while (stop) {
                    System.out.print("\b" + echo);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException iex) {
                        // keep the interrupt flag and stop masking
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } finally {
                // restore the original priority
                Thread.currentThread().setPriority(priority);
            }
        }

        /**
         * stops masking the input
         */
        public void stopMasking() {
            this.stop = false;
        }

    }


    /**
     * parse arguments and start performing commands
     */
    public void start(String[] args) {
        // Parses the options, connects to the host, chooses a VM and builds the commands, then
        // runs either the interactive loop or the command file. Failures are printed and end start
        // early; only a failed password read exits the process.
        JvmmonArgs jvmmonArgs;
        HostConnection hostConnection;

        try {
            jvmmonArgs = JvmmonArgs.parse(args);
            hostConnection = null;
        } catch (IllegalJvmmonArgsException e) {
            System.out.println(e.getMessage());
            return;
        }

        // hostname stays null when -hostname was not given, and it is passed to HostConnection
        // unchanged.
        try {
            hostConnection = new HostConnection(jvmmonArgs.hostname, jvmmonArgs.port);
        } catch (ConnectException e) {
            System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port);
            System.err.println("Is a jvmmond running with this port on this machine?");
            return;
        } catch (NotBoundException nbe) {
            System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port);
            System.err.println("Is a jvmmond running with this port on this machine?");
            return;
        } catch (RemoteException re) {
            // Try if we have to provide a password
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

            // End of input leaves token null and skips registration, so only the plain retry below
            // runs.
            if (token != null) {
                try {
                    // Try the token as entered first
                    try {
                        // Registration comes before each connection attempt in this block. A
                        // RemoteException on the first attempt leads to a second registration with
                        // the converted token.
                        SecureSocketFactoryProvider.registerToken(token, jvmmonArgs.port, jvmmonArgs.hostname);
                        hostConnection = new HostConnection(jvmmonArgs.hostname, jvmmonArgs.port);
                    } catch (RemoteException test) {
                        // Then try it decoded from a hex string
                        token = SecureSocketFactoryProvider.getTokenFromHexString(token);
                        SecureSocketFactoryProvider.registerToken(token, jvmmonArgs.port, jvmmonArgs.hostname);
                        hostConnection = new HostConnection(jvmmonArgs.hostname, jvmmonArgs.port);
                    }
                } catch (NotBoundException e) {
                    System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port);
                    return;
                } catch (RemoteException e) {
                    System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port + ". Wrong password entered.");
                    return;
                } catch (IllegalArgumentException iae) {
                    System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port + ". Wrong password entered.");
                    return;
                }
            } // if token != null

            // Runs on every path that did not return, so a connection made inside the token block
            // is replaced by this new one.
            try {
                hostConnection = new HostConnection(jvmmonArgs.hostname, jvmmonArgs.port);
            } catch (RemoteException e2) {
                System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port + ". Wrong password entered.");
                return;
            } catch (NotBoundException e) {
                System.err.println("Could not connect to " + jvmmonArgs.hostname + " at port " + jvmmonArgs.port);
                return;
            }
        } // catch remote exception

        try {
            // Without -cmd the console is interactive; with it, no ConsoleReader exists and
            // commands come only from the file.
            if (jvmmonArgs.cmdFile == null) {
                // initialize input console reader
                input = new ConsoleReader(this);
                // With no target option, the user picks a VM interactively.
                if (jvmmonArgs.pid == -1 && jvmmonArgs.instanceNo == -1) {
                    connection = selectVm(hostConnection);
                } else {
                    connection = createClusterConnection(hostConnection, jvmmonArgs.pid, jvmmonArgs.instanceNo, jvmmonArgs.clusterIndex);
                }

                if (connection == null) {
                    // if connection is null then we got 0 vms or
                    // something went wrong while retrieving vm informations
                    return;
                }

                // Commands are built only after a connection exists, and local hosts get the
                // internal set.
                initializeCommands(!hostConnection.isRemoteConnection());
                commandLoop();
            } else {
                // without console
                input = null;

                // Command-file mode never prompts, so -pid or -sapSystem is required; otherwise
                // createClusterConnection prints the usage and returns null.
                connection = createClusterConnection(hostConnection, jvmmonArgs.pid, jvmmonArgs.instanceNo, jvmmonArgs.clusterIndex);
                if (connection != null) {
                    initializeCommands(!hostConnection.isRemoteConnection());
                    parseCommandFile(jvmmonArgs.cmdFile);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (InvalidVmException ive) {
            ive.printStackTrace();
        }
    }

    /**
     * Returns null before start and in command-file mode.
     */
    public ConsoleReader getInput() {
        return input;
    }

    public ConsoleWriter getOutput() {
        return output;
    }

    /**
     * Closes the old writer's PrintWriter only when it writes to a dump file, so console output is
     * never closed by this. After the swap the old writer's dump stream is closed and must not be
     * written to.
     */
    public void setOutput(ConsoleWriter writer) {
        if (output != null && output.hasDumpFile()) {
            output.getPrintWriter().close();
        }

        output = writer;
    }

    public ClusterConnection getClusterConnection() {
        return connection;
    }

    public void setClusterConnection(ClusterConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect what "!"
     * recalls.
     */
    public ArrayList<String> getHistory() {
        return history;
    }

    /**
     * Returns the live list, so callers always see the result of the latest initializeCommands
     * call.
     */
    public ArrayList<Command> getCommands() {
        return commands;
    }

    /**
     * JVM Monitor Console
     * @param args command line
     */
    public static void main(String[] args) {
        // All option handling and error reporting happen inside start, which exits the process
        // only when reading the password fails.
        JvmMonConsole jvmMon = new JvmMonConsole();
        jvmMon.start(args);
    }
}
