package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

/**
 * A command for the <code>JvmProf</code> program.
 */
public abstract class JvmProfCommand implements Comparable<JvmProfCommand> {

    /**
     * Gets a help text for the command.
     * @return The help text for the command.
     */
    public abstract String getHelpText();

    /**
     * Gets a detailed help text for the command.
     * @return The detailed help text for the command.
     */
    public abstract String getDetailedHelpText();

    /**
     * Gets the opcode of the command.
     * @return The opcode of the command.
     */
    public abstract String getOpcode();

    /**
     * Executes the command.
     * @param args The arguments of the command.
     * @param execEnv The execution environment.
     * @return The success of the execution.
     * @throws IOException If an I/O error occurs.
     */
    public boolean execute(Argument[] args, ExecutionEnvironment execEnv) throws IOException {
        // InvalidVmException becomes a message on stderr and a false result. IOException reaches
        // the caller.
        try {
            if (JvmProf.DEBUG) {
                StringBuilder builder = new StringBuilder("JvmProf: ");
                builder.append(getOpcode()).append(" ");
                // args may be null. This check only guards the logging, and executeInternal still
                // receives null as is.
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (i != 0) {
                            builder.append(" ");
                        }
                        builder.append(args[i].getKey()).append("=").append(args[i].getValue());
                    }
                }
                JvmProf.getLogWriter().println(builder.toString());
            }
            boolean retValue = executeInternal(args, execEnv);
            if (JvmProf.DEBUG) {
                // Cancellation is checked first, so a cancelled command is logged as cancelled
                // whatever it returned.
                if (execEnv.isCancelled()) {
                    JvmProf.getLogWriter().println("JvmProf: Command was cancelled.");
                } else if (retValue) {
                    JvmProf.getLogWriter().println("JvmProf: Command sent successfully.");
                } else {
                    JvmProf.getLogWriter().println("JvmProf: Command sending failed.");
                }
            }
            return retValue;
        } catch (InvalidVmException e) {
            System.err.println("Invalid VM. Is the VM still running?");
            return false;
        }
    }

    /**
     * The internal execution.
     * @param args The arguments of the command.
     * @param execEnv The execution environment.
     * @return The success of the execution.     
     * @throws InvalidVmException If an error occurs with the <code>Vm</code>.
     * @throws IOException If an I/O error occurs.
     */
    protected abstract boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv)
        throws InvalidVmException, IOException;

    /**
     * Compares two <code>JvmProfCommand</code>s.
     * @param o The <code>JvmProfCommand</code> to compare with.
     * @return
     *  Less than 0: This object is less than the object o.
     *  0: This object is equal to the object o.
     *  Greater than 0: This object is greater than the object o.
     */
    public int compareTo(JvmProfCommand o) {
        // Orders by opcode only. CommandRegistry sorts with this, which fixes the listing order in
        // help.
        return getOpcode().compareTo(o.getOpcode());
    }
    
}
