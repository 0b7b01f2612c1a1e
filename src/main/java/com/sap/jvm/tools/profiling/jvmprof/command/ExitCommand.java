/*
 * Ends the whole process with exit status 0 when executed and ignores its arguments.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

/**
 * Command to exit the program.
 */
public final class ExitCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "exits the program"; //$NON-NLS-1$
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(getOpcode()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    @Override
    public String getOpcode() {
        return "exit"; //$NON-NLS-1$
    }

    @Override
    protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) {
        // System.exit does not return normally, so the following return is never reached, but the
        // boolean method signature still requires it.
        System.exit(0);
        return true;
    }
}
