/*
 * Parses a command-line argument array into a JvmmonArgs that holds the target host and port,
 * process id, instance and cluster selection, command sources and mode flags. parse walks the
 * array once from left to right. Options that take a value consume the next element. A missing
 * value or a non-numeric number throws IllegalJvmmonArgsException at once, while unknown options
 * are only printed and counted, and the exception for them comes after the whole array is scanned.
 */
package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.tools.util.Tokenizer;

import java.util.ArrayList;
import java.util.List;

public class JvmmonArgs {

    public static class IllegalJvmmonArgsException extends Exception {
        private static final long serialVersionUID = -915372324075230421L;

        public IllegalJvmmonArgsException(String s) {
            super(s);
        }
    }

    public String  hostname = null;
    public int     port     = 1099;
    public String  cmdFile  = null;
    /**
     * Stays null unless at least one -c is given; repeated -c options append to the same list in
     * the order given.
     */
    public List<String> directCommands	= null;
    /**
     * The value -1 in pid, instanceNo and clusterIndex means the option was not given.
     */
    public int     pid      = -1;
    public int     instanceNo = -1;
    public int     clusterIndex = -1;
    public boolean startGui = false;
    public boolean printHelp = false;
    public boolean isNewJvmmon = false;
    public boolean verbose = false;
    public String traceFileName = null;

    public static JvmmonArgs parse(String[] args) throws IllegalJvmmonArgsException {
        JvmmonArgs result = new JvmmonArgs();
        int unknownOptionsFound = 0;

        // Value-taking branches advance i with ++i, so the loop's own increment then skips past
        // the consumed value.
        for (int i = 0 ; i < args.length; i++) {
            if (args[i].equals("-hostname")) {
                // The bounds check runs before ++i, so a trailing option with no value fails with
                // a message instead of an index error.
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("-hostname option requires argument");
                result.hostname = new String(args[++i]);
            } else if (args[i].equals("-port")) {
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("-port option requires argument");
                try {
                    result.port = Integer.parseInt(args[++i]);
                } catch (NumberFormatException nfe) {
                    throw new IllegalJvmmonArgsException("port is not a number");
                }
            } else if (args[i].equals("-cmd")) {
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("-cmd option requires argument");
                result.cmdFile = new String(args[++i]);
            } else if (args[i].equals("-c")) {
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("-c option requires an additional argument");
                if (result.directCommands == null) {
                    result.directCommands = new ArrayList<String>();
                }
                String commandOrMultipleCommands = args[++i];
                // One -c may hold several commands separated by ';', so "-c a;b" adds "a" then
                // "b"; String.split drops trailing empty pieces, so "a;" adds only "a".
                String[] cmdParts = commandOrMultipleCommands.split(";");
                for (String commandWithArgs : cmdParts) {
                    result.directCommands.add(commandWithArgs);
                }
            } else if (args[i].equals("-pid")) {
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("-pid option requires argument");
                try {
                    result.pid = Integer.parseInt(args[++i]);
                } catch (NumberFormatException nfe) {
                    throw new IllegalJvmmonArgsException("pid is not a number");
                }
            } else if (args[i].equals("-sapSystem")) {
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("-sapSystem option requires argument");
                try {
                    // The first part becomes the instance number; a second part other than "*"
                    // sets clusterIndex, while "*" or no second part leaves it -1.
                    String parts[] = Tokenizer.split(args[++i], ":");
                    result.instanceNo = Integer.parseInt(parts[0]);
                    // Reset here so that a later -sapSystem without a cluster part overrides a
                    // cluster index set by an earlier one.
                    result.clusterIndex = -1;
                    if (parts.length > 1) {
                        if (!parts[1].equals("*")) {
                            result.clusterIndex = Integer.parseInt(parts[1]);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    throw new IllegalJvmmonArgsException("sapSystem has invalid format");
                }
            } else if(args[i].equals("--new") || args[i].equals("-n")) {
                result.isNewJvmmon = true;
            } else if (args[i].equals("--help") || args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-help")) {
                result.printHelp = true;
                // Stops parsing, so anything after a help flag, including unknown options, is
                // neither applied nor reported.
                break;
            } else if (args[i].equals("--gui") || args[i].equals("-g") || args[i].equals("-gui")) {
                result.startGui = true;
            } else if (args[i].equals("--verbose")) {
                    result.verbose = true;
            } else if (args[i].equals("--trace-file")) {
                if (i+1 >= args.length)
                    throw new IllegalJvmmonArgsException("--trace-file option requires argument");
                result.traceFileName = args[++i];
            } else {
                // Parsing continues after an unknown option so that every unknown option is
                // reported in one run.
                System.out.println("Unknown option: " + args[i]);
                unknownOptionsFound++;
            }
        }
        
        if (unknownOptionsFound > 0) {
            // The per-option messages were already printed above, so this exception carries no
            // text of its own.
            throw new IllegalJvmmonArgsException("");
        }

        return result;
    }

    /**
     * Private, so instances come only from parse.
     */
    private JvmmonArgs() {
        // left blank - as constructor is hidden by design
    }

}
