/*
 * Prints help for the commands supplied by the execution environment. With no arguments it prints
 * a one-line summary for each command, plus notes on the '-help' option and on '!' history recall.
 * Otherwise it prints the summary and detailed help of each command whose opcode starts with the
 * first argument's key.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.util.ArrayList;

/**
 * Command to get a help text.
 */
public final class HelpCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "shows the help text"; //$NON-NLS-1$
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(getOpcode()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    @Override
    public String getOpcode() {
        return "help"; //$NON-NLS-1$
    }

    @Override
    protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) {
        ArrayList<JvmProfCommand> commands = execEnv.getCommands();
        if (args.length == 0) {
            for (int i = 0; i < commands.size(); i++) {
                System.out.println(commands.get(i).getOpcode() + " - " + commands.get(i).getHelpText()); //$NON-NLS-1$
            }
            System.out.println();
            System.out.println("The option '-help' provides detailed information for each command."); //$NON-NLS-1$
            System.out.println();
            System.out.println("! - repeats the last command."); //$NON-NLS-1$
            System.out.println("!! - repeats the last command."); //$NON-NLS-1$
            System.out.println("!N - repeats command with number N in history."); //$NON-NLS-1$
            System.out.println("!TEXT - repeats command that started with TEXT."); //$NON-NLS-1$
        } else {
            for (int i = 0; i < commands.size(); i++) {
                // Only the first argument's key is used as a prefix; for example, 'help start
                // profiling' yields the keys 'start' and 'profiling', so every opcode beginning
                // with 'start' is printed, not just one command.
                if (commands.get(i).getOpcode().startsWith(args[0].getKey())) {
                    System.out.println(commands.get(i).getOpcode() + " - " + commands.get(i).getHelpText()); //$NON-NLS-1$
                    System.out.println(commands.get(i).getDetailedHelpText());
                    System.out.println();
                }
            }
        }

        // Returns true even when no opcode matched.
        return true;
    }
}
