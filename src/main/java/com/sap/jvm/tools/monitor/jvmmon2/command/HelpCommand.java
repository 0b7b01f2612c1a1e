/*
 * Prints help for the console's registered commands. With no arguments it prints a table of every
 * command grouped by CommandType; with arguments it prints detailed sections for each command
 * whose opcode starts with the joined arguments. The command list comes from
 * JvmMonConsole.getCommands, each entry's opcode, help, syntax and detailed text come from the
 * Command methods, and everything goes straight to System.out; both modes return true.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * {@link Command} implementation for retrieving the help.
 */
public class HelpCommand extends Command {

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public HelpCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Shows the help text";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode() + " [<command>]";
    }

    @Override
    public String getOpcode() {
        return "help";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) {
        ArrayList<Command> commands = jvmMon.getCommands();

        if (args.length == 0) {
            // Calculate maximum length of a command opcode specifier.
            int maxLen = 0;
            for (Command cmd : commands) {
                // The longest opcode sets the width of the first column, so an opcode of 21
                // characters such as 'print flight recorder' yields the format '  %-21s - %s\n'.
                maxLen = Math.max(maxLen, cmd.getOpcode().length());
            }

            // Create format string for referencing commands.
            String formatString = "  %-" + maxLen + "s - %s\n";

            // Create format string for multi-line descriptions.
            String formatStringMulti = "  %-" + maxLen + "s   %s\n";
            // The '%.Ns' precision cuts the long underscore header to N characters, where N is the
            // larger of maxLen + 2 and 30, so with maxLen 21 each header line is 30 characters
            // long.
            String formatStringHeader = "%." + Math.max(maxLen + 2, 30) + "s\n";

            // Classify all commands based on their type.
            @SuppressWarnings("unchecked")
            ArrayList<Command>[] cmdsClassified =
                    (ArrayList<Command>[]) Array.newInstance(ArrayList.class, CommandType.values().length);
            for (Command cmd : commands) {
                CommandType cmdType = cmd.getType();
                // Each CommandType id indexes this array, so ids must lie between 0 and
                // values().length - 1; a slot stays null until its first command arrives.
                ArrayList<Command> typeClass = cmdsClassified[cmdType.id];
                if (typeClass == null) {
                    typeClass = new ArrayList<Command>();
                    cmdsClassified[cmdType.id] = typeClass;
                }
                typeClass.add(cmd);
            }

            // Iterate over all command types.
            System.out.println();
            // Groups print in CommandType.values() order, while commands within a group keep their
            // getCommands order.
            for (CommandType cmdType : CommandType.values()) {
                ArrayList<Command> typeClass = cmdsClassified[cmdType.id];
                if (typeClass == null || typeClass.size() <= 0) {
                    continue;
                }
                System.out.println();
                String header = "__ " + cmdType.helpText + ": ______________________________________________________________";
                System.out.printf(formatStringHeader, header);
                System.out.println();

                // Iterate over all commands of that type in order to print their help texts.
                for (Command cmd : typeClass) {
                    // A help text without newlines still splits into one element, so helpText[0]
                    // exists. Later lines go into the description column via formatStringMulti,
                    // whose three spaces match the width of ' - '.
                    String[] helpText = cmd.getHelpText().split("\n");
                    System.out.printf(formatString, cmd.getOpcode(), helpText[0]);
                    for (int i = 1; i < helpText.length; i++) {
                        System.out.printf(formatStringMulti, "", helpText[i]);
                    }
                }
            }
            // These fixed entries reuse the same format, and because %-Ns only sets a minimum
            // width, a label longer than maxLen pushes its description to the right.
            System.out.printf(formatString, "help \"<command>\"", "Displays detailed help about the specified command");
            System.out.printf(formatString, "!", "Repeats the last command");
            System.out.printf(formatString, "!!", "Repeats the last command");
            System.out.printf(formatString, "!N", "Repeats command with number N in history");
            System.out.printf(formatString, "!TEXT", "Repeats command that started with TEXT");

        } else {
            String command_opcode = "";
            // Arguments are joined with single spaces, so 'help dump heap' arrives as ['dump',
            // 'heap'] and becomes 'dump heap'.
            for (int i = 0; i < args.length; i++) {
                command_opcode += args[i];
                if (i < args.length - 1) {
                    command_opcode += " ";
                }
            }
            String indent = "  ";
            for (int i = 0; i < commands.size(); i++) {
                // Matching is by prefix, so with both commands registered 'dump heap' shows 'dump
                // heap' and 'dump heap with info'. If nothing matches, nothing is printed and true
                // is still returned.
                if (!commands.get(i).getOpcode().startsWith(command_opcode)) {
                    continue;
                }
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
        return true;
    }
}
