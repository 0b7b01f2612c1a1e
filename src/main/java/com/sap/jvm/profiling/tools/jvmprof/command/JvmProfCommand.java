package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

/**
 * This is the base class that needs to be extended by full JvmProf commands.
 * It provides the methods to be implemented in order to communicate with the
 * the user or to execute the command.
 */
public abstract class JvmProfCommand implements Comparable<JvmProfCommand> {

	/**
	 * Return the inline help text.
	 * 
	 * @return The inline help text.
	 */
	public abstract String getHelpText();

	/**
	 * Return a detailed help text.
	 * 
	 * @return The detailed help text.
	 */
	public abstract String getDetailedHelpText();

	/**
	 * Return the opcode of the command.
	 * 
	 * @return The opcode of the command.
	 */
	public abstract String getOpcode();

	/**
	 * Send a command to JVM triggered by the user.
	 * 
	 * @param args
	 *            The arguments of the command including default settings.
	 * @param execEnv
	 *            The execution environment.
	 * @return True if successful, false if failed.
	 * @throws IOException
	 *             Thrown in case of errors during the execution of the command.
	 */
	public boolean execute(Argument[] args, ExecutionEnvironment execEnv)
			throws IOException {

		// Only InvalidVmException is turned into a false result with a message on stderr;
		// IOException and runtime exceptions reach the caller.
		try {

			// Print debugging message
			if (JvmProf.DEBUG) {
				StringBuilder builder = new StringBuilder("JvmProf: ");
				builder.append(getOpcode()).append(" ");
				// args may be null here; it is passed on to executeInternal unchanged.
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						if (i != 0) {
							builder.append(" ");
						}
						builder.append(args[i].getKey()).append("=").append(
								args[i].getValue());
					}
				}
				JvmProf.getLogWriter().println(builder.toString());
			}

			// Execute the command
			boolean retValue = executeInternal(args, execEnv);

			// Print debugging message
			if (JvmProf.DEBUG) {
				if (retValue) {
					JvmProf.getLogWriter().println(
							"JvmProf: Command sent successfully.");
				} else {
					JvmProf.getLogWriter().println(
							"JvmProf: Command sending failed.");
				}
			}

			// Return the result of the command
			return retValue;

		} catch (InvalidVmException e) {
			System.err.println("Invalid VM. Is the VM still running?");
			return false;
		}

	}

	/**
	 * This method is called by 'execute' in order to send a command to JVM that
	 * is either triggered by the user or automatically. It needs to be
	 * implemented by concrete types and must not be called directly.
	 * 
	 * @param args
	 *            The arguments of the command including default settings.
	 * @param execEnv
	 *            The execution environment.
	 * @return True if successful, false if failed.
	 * @throws InvalidVmException
	 *             Thrown if the VM is shutdown.
	 * @throws IOException
	 *             Thrown in case of errors during the execution of the command.
	 */
	protected abstract boolean executeInternal(Argument[] args,
			ExecutionEnvironment execEnv) throws InvalidVmException, IOException;

	/**
	 * Compare by operation code.
	 * 
	 * @param o
	 *            The second command.
	 * @return The result of the comparison.
	 */
	public int compareTo(JvmProfCommand o) {
		// Orders commands by opcode, which is what CommandRegistry sorts on; two commands with the
		// same opcode compare as 0.
		return getOpcode().compareTo(o.getOpcode());
	}

}
