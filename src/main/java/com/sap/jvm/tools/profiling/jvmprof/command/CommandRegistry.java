package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.tools.monitor.jvmmon.console.Completor;
import com.sap.jvm.tools.profiling.jvmprof.controller.JvmProfController;
import com.sap.jvm.tools.util.Tokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// $codepro.audit.disable importOrder, packageOrder, numericLiterals, com.instantiations.assist.eclipse.analysis.audit.rule.effectivejava.alwaysOverridetoString.alwaysOverrideToString, com.instantiations.assist.eclipse.analysis.unusedCode.deadCode
/**
 * Registry for the commands which can be executed. The command registry provides access to all available
 * commands and parses command strings.
 */
public final class CommandRegistry implements Completor {

    /**
     * Sorted by opcode from the constructor on; getCommands returns this same list, so help output
     * and completion both follow this order.
     */
    private ArrayList<JvmProfCommand> commands;

    /**
     * Constructor.
     */
    public CommandRegistry() {
        commands = new ArrayList<JvmProfCommand>();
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
        // Sorts with compareTo, i.e. by opcode, so complete() and the help listing are
        // alphabetical. A command added after this line would break that order.
        Collections.sort(commands);
    }

    /**
     * Returns the command with the given opcode.
     * 
     * @param line The line from the user.
     * @return The command, or <code>null</code> if none matches.
     * @throws IOException If an error occurs while finding a command.
     */
    public JvmProfCommand getCommand(final String line) throws IOException {
        String commandString = line;
        int lastIndex = commandString.length();
        LinkedList<String> candidates;
        // Drops one space-separated word at a time from the right until some opcode starts with
        // what is left. Example: "create snapshot 1 name=x" is tried whole, then as "create
        // snapshot 1", then as "create snapshot", which matches. A line without spaces is tried
        // once, so a bare prefix still yields candidates.
        do {
            candidates = new LinkedList<String>();
            complete(commandString, candidates);
            // lastIndex is at most the length of the shortened text, so each search starts from
            // its end.
            lastIndex = commandString.lastIndexOf(" ", lastIndex); //$NON-NLS-1$
            if (lastIndex == -1) {
                break;
            }
            commandString = commandString.substring(0, lastIndex);
        } while (candidates.size() == 0);

        int exactMatchIndex = -1;

        // With several candidates, the first one in alphabetical order that the whole line starts
        // with wins. A prefix shared by several opcodes ends in the IOException below. So does an
        // empty line, which matches every opcode.
        if (candidates.size() != 1) {
            for (int i = 0; i < candidates.size(); i++) {
                if (line.startsWith(candidates.get(i))) {
                    exactMatchIndex = i;
                    break;
                }
            }
        } else {
            // A single candidate is taken even when the line only abbreviates it.
            exactMatchIndex = 0;
        }

        if (candidates.size() == 0) {
            return null;
        } else if (exactMatchIndex < 0) {
            throw new IOException("Ambiguous command found."); //$NON-NLS-1$                
        }

        // Candidates are opcodes copied from commands, so every candidate finds its command here.
        for (int i = 0; i < commands.size(); i++) {
            if (candidates.get(exactMatchIndex).equals(commands.get(i).getOpcode())) {
                return commands.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the arguments associated with the line to the given command.
     * 
     * @param line The input line.
     * @param opcode The command's opcode.
     * @return The arguments.
     */
    public Argument[] getArguments(final String line, final String opcode) {
        int pos = 0;
        // pos is the length of the common prefix of line and opcode, so both full and abbreviated
        // opcodes are cut off. Example: "crea 2" against "create snapshot" gives pos 4 and
        // arguments "2".
        for (int j = 0; j < line.length() && j < opcode.length(); j++) {
            if (line.charAt(j) == opcode.charAt(j)) {
                pos++;
            } else {
                break;
            }
        }
        String arguments = line.substring(pos).trim();
        if (JvmProfController.DEBUG) {
            JvmProfController.getLogWriter().println("JvmProfController: Arguments " + arguments); //$NON-NLS-1$
        }
        return createArguments(arguments);
    }

    /**
     * Returns the list of commands.
     * 
     * @return The list of commands.
     */
    public ArrayList<JvmProfCommand> getCommands() {
        return commands;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void complete(final String buffer, final List<String> candidates) {
        ArrayList<String> selection = new ArrayList<String>();
        for (int i = 0; i < commands.size(); i++) {
            selection.add(commands.get(i).getOpcode());
        }
        for (int i = 0; i < selection.size(); i++) {
            // An empty buffer matches every opcode.
            if (selection.get(i).startsWith(buffer)) {
                candidates.add(selection.get(i));
            }
        }
        // Sorts the whole list, including any entries the caller added before.
        Collections.sort(candidates);
    }

    /**
     * Takes a given line as input and splits it into parameters and values.
     * 
     * @param line The actual line.
     * @return The parameters and values as array.
     */
    private Argument[] createArguments(final String line) {
        List<Argument> argList = new LinkedList<Argument>();
        String tmpLine = line.trim();

        // Only an argument string that is exactly "-help" counts. The check runs before the VM
        // index is split off, so "2 -help" yields vm=2 plus a key "-help" with value "".
        boolean helpRequested = checkForHelp(tmpLine);
        if (helpRequested) {
            // return argument representing -help
            return new Argument[] { new Argument("-help", null) }; //$NON-NLS-1$
        }

        // A VM argument, if present, is always the first element of the result.
        tmpLine = checkForVm(tmpLine, argList);

        // An empty line gives no tokens and is never passed to the tokenizer.
        String[] tokens = tmpLine.equals("") ? new String[0] : Tokenizer.split(tmpLine, " "); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < tokens.length; i++) {
            String key = null;
            // Keys without a value get "" rather than null; only the -help argument carries null.
            String value = ""; //$NON-NLS-1$
            String currentTok = tokens[i];

            // Accepted forms are "k=v", "k= v", "k =v", "k = v" and a bare "k". The first '='
            // splits, so "a=b=c" gives key "a" and value "b=c".
            int equal = currentTok.indexOf("="); //$NON-NLS-1$
            if (equal >= 0) {
                key = currentTok.substring(0, equal);

                if (equal != currentTok.length() - 1) {
                    value = currentTok.substring(equal + 1);
                    assert value.length() > 0;
                } else {
                    // value is in next token
                    i++;
                    // "k=" as the last token keeps the value "".
                    if (i < tokens.length) {
                        value = tokens[i];
                    }
                }
            } else {
                assert equal == -1;
                key = currentTok;
                // check if next key starts with =
                i++;
                // Looks one token ahead for a detached '=' that belongs to this key.
                if (i < tokens.length) {
                    String nextToken = tokens[i];
                    equal = nextToken.indexOf("="); //$NON-NLS-1$
                    if (equal == 0) {
                        assert nextToken.length() >= 1;
                        if (nextToken.length() > 1) {
                            // value within token
                            value = nextToken.substring(1);
                        } else {
                            // value in next token
                            i++;
                            if (i < tokens.length) {
                                value = tokens[i];
                            }
                        }
                    } else {
                        // Steps back so that a next token not starting with '=' is parsed as its
                        // own key. Example: "a b=c" gives a="" and b="c".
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
     * Checks, if the first part of the given line is an integer, which might be interpreted as VM specifier.
     * 
     * @param line The actual line.
     * @param argList The argument list.
     * @return The remaining line, which has not been processed.
     */
    private String checkForVm(final String line, final List<Argument> argList) {
        String tmpLine = line;
        // check for VM index
        if (tmpLine.length() != 0) {
            int firstSpace = line.indexOf(' ');
            if (firstSpace == -1) {
                // only VM specified
                firstSpace = tmpLine.length();
            }
            String vmIndexStr = tmpLine.substring(0, firstSpace);
            try {
                // parseInt accepts a sign, e.g. "-1", and rejects values outside int range. A
                // first token that fails is left for the key parser. The vm value keeps the text
                // as typed.
                Integer.parseInt(vmIndexStr);
                // Drops the VM token and the space after it. When the line holds only the VM
                // index, firstSpace equals the length and substring(firstSpace + 1) would throw,
                // hence the bounds check.
                tmpLine = (firstSpace + 1 < tmpLine.length() ? tmpLine.substring(firstSpace + 1) : ""); //$NON-NLS-1$
                argList.add(new Argument("vm", vmIndexStr)); //$NON-NLS-1$
            } catch (final NumberFormatException ex) {}
        }
        return tmpLine;
    }

    /**
     * Checks, if the help option was given.
     * 
     * @param line The actual line.
     * @return True, if '-help' has been found.
     */
    private boolean checkForHelp(final String line) {
        if (line.length() != 0 && line.equals("-help")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
}
