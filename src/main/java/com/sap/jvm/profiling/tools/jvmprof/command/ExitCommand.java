/*
 * Ends the whole JVM when the user types "exit", with status 0, whatever arguments were given.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

public final class ExitCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "exits the program";
    }
    
    @Override
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: ").append(getOpcode()).append("\n");
        return builder.toString();
    }
    
    @Override
    public String getOpcode() {
        return "exit";
    }

    @Override
    protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) {
        // System.exit does not return normally, so the return after it is never reached.
        System.exit(0);
        return true;
    }
}
