/*
 * Prints help. Without arguments it lists each command's opcode and short text, then the history
 * shortcuts. With arguments it uses only the first argument's key as an opcode prefix and prints
 * detailed help for every command that matches. Because createArguments makes a bare word into a
 * key, "help dump heap" yields keys "dump" and "heap", and help is printed for every command whose
 * opcode starts with "dump".
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.util.ArrayList;

public final class HelpCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "shows the help text";
    }
    
    @Override
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: ").append(getOpcode()).append("\n");
        return builder.toString();
    }
    
    @Override
    public String getOpcode() {
        return "help";
    }

    @Override
    protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) {
        ArrayList<JvmProfCommand> commands = execEnv.getCommands();
        if (args.length == 0) {
            for (int i = 0; i < commands.size(); i++) {
                System.out.println(commands.get(i).getOpcode() + " - " + commands.get(i).getHelpText());
            }
            System.out.println();
            System.out.println("The option '-help' provides detailed information for each command.");
            System.out.println();
            System.out.println("! - repeats the last command.");
            System.out.println("!! - repeats the last command.");
            System.out.println("!N - repeats command with number N in history.");
            System.out.println("!TEXT - repeats command that started with TEXT.");
        } else {
            for (int i = 0; i < commands.size(); i++) {
                // Prefix matching can select several commands, and each one gets its own detailed
                // block.
                if (commands.get(i).getOpcode().startsWith(args[0].getKey())) {
                    System.out.println(commands.get(i).getOpcode() + " - " + commands.get(i).getHelpText());
                    System.out.println(commands.get(i).getDetailedHelpText());
                    System.out.println();
                }
            }
        }
        return true;
    }
}
