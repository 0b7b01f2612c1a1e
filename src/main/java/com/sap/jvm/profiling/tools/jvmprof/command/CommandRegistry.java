/*
 * Holds the console commands and turns a typed line into a command plus its arguments. getCommand
 * finds the command by opcode prefix through complete, which also serves the console as a
 * Completor. getArguments then strips the opcode from the same line and parses the rest with
 * createArguments, checkForHelp and checkForVm. The list is filled and sorted by opcode once in
 * the constructor, and getCommands returns that same list rather than a copy.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.tools.jvmprof.JvmProf;
import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.util.Tokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The command registry.
 */
public final class CommandRegistry implements Completor {

    /**
     * Kept in opcode order after construction, because JvmProfCommand.compareTo compares opcodes.
     */
    private ArrayList<JvmProfCommand> commands = new ArrayList<JvmProfCommand>();

    /**
     * The constructor.
     */
    public CommandRegistry() {
        commands.add(new DisplayVmsCommand());
        commands.add(new HistoryCommand());
        commands.add(new HelpCommand());
        commands.add(new PrintProfilingInformationCommand());
        commands.add(new ExitCommand());
        commands.add(new QuitCommand());
        commands.add(new StartProfilingCommand());
        commands.add(new StopProfilingCommand());
        commands.add(new StartAllocationTraceCommand());
        commands.add(new StopAllocationTraceCommand());
        commands.add(new StartPerformanceHotspotTrace());
        commands.add(new StopPerformanceHotspotTraceCommand());
        commands.add(new CreateSnapshotCommand());
        commands.add(new StartMethodParameterTraceCommand());
        commands.add(new StopMethodParameterTraceCommand());
        commands.add(new StartSynchronizationTraceCommand());
        commands.add(new StopSynchronizationTraceCommand());
        commands.add(new StartIOTraceCommand());
        commands.add(new StopIOTraceCommand());
        commands.add(new StartExceptionTraceCommand());
        commands.add(new StopExceptionTraceCommand());
        commands.add(new StartNetworkTraceCommand());
        commands.add(new StopNetworkTraceCommand());
        commands.add(new ProfilingTraceInfoCommand());
        commands.add(new StartThreadDumpTraceCommand());
        commands.add(new ThreadDumpCommand());
        commands.add(new StopThreadDumpTraceCommand());
        commands.add(new ClassStatisticDumpCommand());
        commands.add(new DumpHeapCommand());
        commands.add(new StartMethodCoverageTraceCommand());
        commands.add(new StopMethodCoverageTraceCommand());
        // Sorting by opcode keeps the command list alphabetical, and getCommand relies on complete
        // returning candidates in sorted order.
        Collections.sort(commands);
    }

    /**
     * Gets the command for the specified string. Uses a <code>Completor</code> to support abbreviations of
     * commands.
     * @param line The line to find a command for.
     * @return The command of the string.
     * @throws IOException If an I/O error occurs.
     */
    public JvmProfCommand getCommand(String line) throws IOException {
        String commandString = line;
        int lastIndex = commandString.length();
        LinkedList<String> candidates;
        do {
            candidates = new LinkedList<String>();
            complete(commandString, candidates);
            // Drops the last word on each pass: searching backward from the previous cut point.
            // For "dump heap 1 forceGc=false", the passes try "dump heap 1" and then "dump heap",
            // which yields the candidate "dump heap". Candidates always belong to the string
            // before the cut. A line with no space and no match breaks out here with no
            // candidates, so null is returned.
            lastIndex = commandString.lastIndexOf(" ", lastIndex);
            if (lastIndex == -1) {
                break;
            }
            commandString = commandString.substring(0, lastIndex);
        } while (candidates.size() == 0);
        int exactMatchIndex = -1;
        // With several candidates, the first one in sorted order that the whole line starts with
        // wins. Otherwise the input is ambiguous: "du" matches both dump commands and throws. An
        // empty line matches every opcode but starts with none of them, so it also throws.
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
            return null;
        } else if (exactMatchIndex >= 0) {
            for (int i = 0; i < commands.size(); i++) {
                if (candidates.get(exactMatchIndex).equals(commands.get(i).getOpcode())) {
                    return commands.get(i);
                }
            }
            return null;
        } else {
            throw new IOException("Ambiguous command found.");
        }
    }

    /**
     * Gets the arguments using the command and the whole line input sent from the console. 
     * @param line The line input by the user.
     * @param opcode The opcode.
     * @return The arguments in the line.
     */
    public Argument[] getArguments(String line, String opcode) {
        // Counts how many leading characters the line shares with the opcode, so an abbreviated
        // opcode is also stripped. For line "dump h 1" and opcode "dump heap", the count stops at
        // 6, leaving "1".
        int pos = 0;
        for (int j = 0; j < line.length() && j < opcode.length(); j++) {
            if (line.charAt(j) == opcode.charAt(j)) {
                pos++;
            } else {
                break;
            }
        }
        String arguments = line.substring(pos).trim();
        if (JvmProf.DEBUG) {
            JvmProf.getLogWriter().println("JvmProf: Arguments " + arguments);
        }
        return createArguments(arguments);
    }

    /**
     * Gets the command registered in the registry.
     * @return The command registered in the registry.
     */
    public ArrayList<JvmProfCommand> getCommands() {
        return commands;
    }

    @Override
    public void complete(String buffer, List<String> candidates) {
        ArrayList<String> selection = new ArrayList<String>();
        for (int i = 0; i < commands.size(); i++) {
            selection.add(commands.get(i).getOpcode());
        }
        for (int i = 0; i < selection.size(); i++) {
            if (selection.get(i).startsWith(buffer)) {
                candidates.add(selection.get(i));
            }
        }
        Collections.sort(candidates);
    }

    /**
     * Accepts "key=value", "key= value", "key =value", "key = value" and a bare "key", which gets
     * an empty value. A leading integer becomes a "vm" argument. For "1 forceGc = false" the
     * result is vm=1 and forceGc=false. A token such as "a=b=c" becomes key "a" with value "b=c".
     */
    private Argument[] createArguments(String line) {
        List<Argument> argList = new LinkedList<Argument>();
        String tmpLine = line.trim();
        // Only a remainder that is exactly "-help" returns the single help argument, with a null
        // value. "1 -help" instead yields vm=1 plus a key "-help" with an empty value.
        boolean helpRequested = checkForHelp(tmpLine);
        if (helpRequested) {
            return new Argument[] { new Argument("-help", null) };
        }
        tmpLine = checkForVm(tmpLine, argList);
        // An empty remainder yields no arguments rather than being tokenised.
        String[] tokens = tmpLine.equals("") ? new String[0] : Tokenizer.split(tmpLine, " ");
        for (int i = 0; i < tokens.length; i++) {
            String key = null;
            String value = "";
            String currentTok = tokens[i];
            int equal = currentTok.indexOf("=");
            if (equal >= 0) {
                key = currentTok.substring(0, equal);
                if (equal != currentTok.length() - 1) {
                    value = currentTok.substring(equal + 1);
                    assert value.length() > 0;
                } else {
                    // '=' at the end, the value is the next token
                    i++;
                    if (i < tokens.length) {
                        value = tokens[i];
                    }
                }
            } else {
                assert equal == -1;
                key = currentTok;
                i++;
                if (i < tokens.length) {
                    String nextToken = tokens[i];
                    equal = nextToken.indexOf("=");
                    if (equal == 0) {
                        assert nextToken.length() >= 1;
                        if (nextToken.length() > 1) {
                            value = nextToken.substring(1);
                        } else {
                            i++;
                            if (i < tokens.length) {
                                value = tokens[i];
                            }
                        }
                    } else {
                        // The next token has no leading '=', so it is stepped back over and parsed
                        // as a key of its own. The current key keeps an empty value.
                        i--;
                    }
                }
            }
            argList.add(new Argument(key, value));
        }
        Argument[] retValue = new Argument[argList.size()];
        retValue = argList.toArray(retValue);
        return retValue;
    }

    /**
     * The first word counts as a VM index only if Integer.parseInt accepts it, so "-1" counts but
     * a number beyond int range does not. Only the validated string is stored, under key "vm". For
     * "3" alone, firstSpace becomes the length, giving vm=3 and an empty remainder.
     */
    private String checkForVm(String line, List<Argument> argList) {
        String tmpLine = line;
        if (tmpLine.length() != 0) {
            int firstSpace = line.indexOf(' ');
            // the whole line seems to be '<vm>'
            if (firstSpace == -1) {
                firstSpace = tmpLine.length();
            }
            String vmIndexStr = tmpLine.substring(0, firstSpace);
            try {
                Integer.parseInt(vmIndexStr);
                tmpLine = firstSpace + 1 < tmpLine.length() ? tmpLine.substring(firstSpace + 1) : "";
                argList.add(new Argument("vm", vmIndexStr));
            } catch(NumberFormatException ex) {
                // no VM index given
            }
        }
        return tmpLine;
    }
    
    private boolean checkForHelp(String line) {
        if (line.length() != 0) {
            if (line.equals("-help")) {
                return true;
            }
        }
        return false;
    }
    
}
