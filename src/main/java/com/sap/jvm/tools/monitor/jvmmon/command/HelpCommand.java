/*
 * Prints help for the console's commands, either as an overview grouped by command type or as
 * detailed entries for the commands that match a typed prefix. Without arguments it measures the
 * longest opcode to build aligned printf formats, buckets the commands by type id, and prints each
 * non-empty group under a header in CommandType order, followed by fixed lines for help and the
 * history-repeat shortcuts. With arguments it joins them into one string and prints the opcode,
 * syntax and detailed text of every command whose opcode starts with that string.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * This command shows the help for all commands 
 * in a formatted list.
 */
public class HelpCommand extends Command {
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public HelpCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Shows the help text";
    }
    
    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " [<command>]";
    }

    @Override
    public String getOpcode() {
        return "help";
    }

    @Override
    protected boolean executeInternal(String[] args) {
        // The command list comes from the console, and within each group commands keep the order
        // of this list.
        ArrayList<Command> commands = jvmMon.getCommands();
        if (args.length == 0) {
            // Find out maximum length of opcode strings
            int maxLen = 0; 
            for (Command cmd : commands) {
                maxLen = Math.max(maxLen, cmd.getOpcode().length());
            }
            // With a longest opcode of 25, formatString becomes "  %-25s - %s\n", which pads each
            // opcode on the right to 25 characters so the dashes line up; longer strings are not
            // cut, they just push the dash right.
            String formatString = "  %-" + maxLen + "s - %s\n";
            // The continuation format has three spaces where the dash was, so later lines of a
            // help text start in the same column as the first.
            String formatStringMulti = "  %-" + maxLen + "s   %s\n";
            // The header format truncates: %.N keeps at most N characters, where N is the larger
            // of maxLen + 2 and 30. For maxLen 25, N is 30 and the long underscore tail of each
            // header is cut to that width.
            String formatStringHeader = "%." + Math.max(maxLen + 2, 30) + "s\n";
            // An array of generic lists cannot be created directly, so Array.newInstance builds a
            // raw array sized to the number of CommandType values and casts it, which is why the
            // unchecked warning is suppressed.
            @SuppressWarnings("unchecked")
            ArrayList<Command>[] cmdsClassified = (ArrayList<Command>[]) 
                Array.newInstance(ArrayList.class, CommandType.values().length);
            for (Command cmd : commands) {
                CommandType cmdType = cmd.getType();
                // This relies on every type id being less than the number of CommandType values,
                // since a larger id would throw ArrayIndexOutOfBoundsException. Each slot's list
                // is created the first time a command of that type appears.
                ArrayList<Command> typeClass = cmdsClassified[cmdType.id];
                if(typeClass == null){
                    typeClass = new ArrayList<Command>();
                    cmdsClassified[cmdType.id] = typeClass;
                }
                typeClass.add(cmd);
            }
            System.out.println();
            for (CommandType cmdType : CommandType.values()) {
                ArrayList<Command> typeClass = cmdsClassified[cmdType.id];
                // Types with no commands produce no header at all.
                if (typeClass != null && typeClass.size() > 0){
                    System.out.println();
                    String header = "__ " + cmdType.helpText + ": ______________________________________________________________";
                    System.out.printf(formatStringHeader, header);
                    System.out.println();
                    for (Command cmd : typeClass) {
                        // Only the first line of a help text is printed next to the opcode, and
                        // any further lines use the blank-opcode format.
                        String[] helpText = cmd.getHelpText().split("\n");
                        System.out.printf(formatString, cmd.getOpcode(), helpText[0]); 
                        for (int i = 1; i < helpText.length; i++) {
                            System.out.printf(formatStringMulti, "", helpText[i]); // For multi-line help texts
                        }
                    }
                }
            }
            // These fixed lines follow all the groups and use the same alignment as the command
            // entries.
            System.out.printf(formatString, "help \"<command>\"", "Displays detailed help about the specified command");
            System.out.printf(formatString, "!", "Repeats the last command");
            System.out.printf(formatString, "!!", "Repeats the last command");
            System.out.printf(formatString, "!N", "Repeats command with number N in history");
            System.out.printf(formatString, "!TEXT", "Repeats command that started with TEXT");
        } else {
            String command_opcode = "";
            // The arguments are rejoined with single spaces, so help dump heap becomes the prefix
            // dump heap.
            for (int i = 0; i < args.length; i++) {
                command_opcode = command_opcode + args[i];
                if (i < args.length - 1)
                    command_opcode = command_opcode + " "; 
            }
            String indent = "  ";
            for (int i = 0; i < commands.size(); i++) {
                // Matching is by prefix, so help dump lists every command whose opcode starts with
                // dump, and a prefix with no match prints nothing while the command still returns
                // true.
                if (commands.get(i).getOpcode().startsWith(command_opcode)) {
                    Command cmd = commands.get(i);
                    System.out.println();
                    System.out.println("COMMAND");
                    System.out.println(indent + cmd.getOpcode());
                    System.out.println();
                    System.out.println("SYNTAX");
                    System.out.println(indent + cmd.getSyntax());
                    System.out.println();
                    System.out.println("DETAILS");
                    String[] helpText = cmd.getDetailedHelpText().split("\n");
                    for (int j = 0; j < helpText.length; j++) {
                        System.out.println(indent + helpText[j]);
                    }
                    System.out.println();
                }
            }
        }
        return true;
    }
}
