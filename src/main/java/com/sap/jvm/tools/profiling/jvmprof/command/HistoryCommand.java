/*
 * Prints each entry of the execution environment's history list on its own line, prefixed by its
 * zero-based position formatted through JvmProfConsole.getPaddedNumber with a width argument of 4.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.JvmProfConsole;

/**
 * Command to get a history of previously executed commands.
 */
public class HistoryCommand extends JvmProfCommand {

    @Override
    public String getHelpText() {
        return "shows a list of the commands executed"; //$NON-NLS-1$
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(getOpcode()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    @Override
    public String getOpcode() {
        return "history"; //$NON-NLS-1$
    }

    @Override
    protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) {
        System.out.println("History:"); //$NON-NLS-1$
        // The history list is fetched again for the size check and on every iteration; an empty
        // history prints only the header.
        for (int i = 0; i < execEnv.getHistory().size(); i++) {
            String element = execEnv.getHistory().get(i);
            System.out.println(JvmProfConsole.getPaddedNumber(i, 4) + ": " + element); //$NON-NLS-1$
        }

        return true;
    }
}
