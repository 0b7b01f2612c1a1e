package jdk.internal.misc;

import com.sap.jvm.extension.java.base.VmNativesJavaBase;

/**
 * The {@link JavaLangProcessAccess} class provides access to the process PID and to process groups.
 */
public abstract class JavaLangProcessAccess {
	/**
	 * Returns the native process ID of a process.
	 *
	 * @param process
	 *            The process whose process ID is queried.
	 *
	 * @return The native process ID.
	 */
	public abstract long getPid(Process process);

	/**
	 * Returns the group owner's native process ID of a process.
	 *
	 * @param process
	 *            The process whose process ID is queried.
	 *
	 * @return The native group owner process ID.
	 */
	public abstract long getProcessGroupOwner(Process process);

	/**
	 * Returns the array of native process IDs belonging to a process group.
	 *
	 * @param master
	 *            A process of process group whose native process IDs are queried.
	 * @return The array of native process IDs.
	 */
	public long[] getProcessGroupMembers(Process master) {
		// The group is looked up by the owner's native PID, not by the PID of the process passed
		// in.
		return VmNativesJavaBase.getProcessGroupMembers(getProcessGroupOwner(master));
	}

	/**
	 * Destroys the provided master process with its complete process group.
	 *
	 * <p>
	 * The complete process group is terminated by sending SIGTERM to all processes.
	 *
	 * @param master
	 *            An arbitrary member process of the processes group which is to destroy.
	 *
	 */
	public void destroyProcessGroup(Process master) {
		// false selects the SIGTERM variant described above. destroyProcessGroupForcibly passes
		// true for SIGKILL.
		destroyProcessGroup(master, false);
	}

	/**
	 * Destroys the provided <b>master</b> process and all processes belonging to its complete process group.
	 *
	 * <p>
	 * This is similar to destroyProcessGroup(Process) with the difference that the complete process group is terminated
	 * by sending SIGKILL to all processes.
	 *
	 * @param master
	 *            An arbitrary member process of the processes group which is to destroy.
	 */
	public void destroyProcessGroupForcibly(Process master) {
		destroyProcessGroup(master, true);
	}

	/**
	 * Subclasses implement the termination here. Both public wrappers only fix the forcibly flag.
	 */
	public abstract void destroyProcessGroup(Process master, boolean forcibly);
}
