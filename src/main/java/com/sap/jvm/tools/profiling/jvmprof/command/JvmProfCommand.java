package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.controller.JvmProfController;

import java.io.IOException;

/**
 * Abstract base class defining a command which can be executed.
 */
public abstract class JvmProfCommand implements Comparable<JvmProfCommand> {

    /**
     * Returns a short info text, like suggestions for completion aspects.
     * 
     * @return The help text.
     */
    public abstract String getHelpText();

    /**
     * Returns the detailed help text.
     * 
     * @return The help text.
     */
    public abstract String getDetailedHelpText();

    /**
     * Returns the opcode to enter the corresponding command.
     * 
     * @return The opcode.
     */
    public abstract String getOpcode();

    /**
     * Performs the action behind the command.
     * 
     * @param args The arguments.
     * @param execEnv The execution environment.
     * 
     * @return True, if command execution was successful.
     * @throws IOException If an issue arises while transmitting data.
     */
    public boolean execute(final Argument[] args, final ExecutionEnvironment execEnv) throws IOException {
        // An InvalidVmException from any command is reported here on stderr and becomes false. An
        // IOException passes on to the caller.
        try {
            if (JvmProfController.DEBUG) {
                StringBuilder builder = new StringBuilder("JvmProfController: "); //$NON-NLS-1$
                builder.append(getOpcode()).append(" "); //$NON-NLS-1$
                // Only the debug log tolerates null args; executeInternal receives them unchanged.
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (i != 0) {
                            builder.append(" "); //$NON-NLS-1$
                        }
                        builder.append(args[i].getKey()).append("=").append(args[i].getValue()); //$NON-NLS-1$
                    }
                }
                JvmProfController.getLogWriter().println(builder.toString());
            }
            // Both log lines appear only when DEBUG is set; the result is returned as is.
            boolean retValue = executeInternal(args, execEnv);

            if (JvmProfController.DEBUG) {
                if (retValue) {
                    JvmProfController.getLogWriter().println("JvmProfController: Command sent successfully."); //$NON-NLS-1$
                } else {
                    JvmProfController.getLogWriter().println("JvmProfController: Command sending failed."); //$NON-NLS-1$
                }
            }
            return retValue;
        } catch (InvalidVmException e) {
            System.err.println("Invalid VM. Is the VM still running?");
            return false;
        }
    }

    /**
     * Performs the action behind the command, the internal implementation.
     * 
     * @param args The arguments.
     * @param execEnv The execution environment.
     * 
     * @return True, if command execution was successful.
     * @throws IOException If an issue arises while transmitting data.
     * @throws InvalidVmException If the VM is no longer running.
     */
    protected abstract boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException;

    @Override
    public int compareTo(final JvmProfCommand o) {
        // Natural String order of the opcodes, so case and character codes decide. CommandRegistry
        // sorts with this, and two commands with the same opcode compare as equal.
        return getOpcode().compareTo(o.getOpcode());
    }
}
