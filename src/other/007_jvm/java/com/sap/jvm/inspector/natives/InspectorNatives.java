package com.sap.jvm.inspector.natives;

/**
 * Contains all native calls for the board functionality
 *
 */
public class InspectorNatives extends WithNativeLib {

	/**
	 * Returns the list of the currently visible monitor boards.
	 *
	 * @return the visible monitor boards
	 */
	public static synchronized native Object[] getListOfVisibleMonitorBoards0();

	/**
	 * This method initializes the local boards.
	 *
	 * @param classMonitorBoard
	 */
	public static synchronized native void initLocalMonitorBoards0(Class classMonitorBoard);

	/**
	 * This method checks whether the process is still alive.
	 *
	 * @param pid
	 *            process id
	 * @return Non-zero if the process is alive.. 0 otherwise.
	 */
	public static native int isProcessAlive0(int pid);

	/**
	 * @return The process id of this process.
	 */
	public static native int getOwnProcessId0();

	/**
	 * This method returns the server identifier which is used in JMX in the
	 * service connection string.
	 *
	 * For example for VM:Name it is something like:
	 * com.sap.hotspot:type="boardprovider",name=20631
	 *
	 * @param pid
	 */
	public static native String getProfilingServerIdentifier0(int pid);

	/**
	 * @return The number of CPUs in the local system. This calls directly the
	 *         OS.
	 */
	public static native int getCpuCount0();

	/**
	 * This method return the creation time of a process in the OS.
	 *
	 * @param pid
	 * @return The creation time of the process in milliseconds.
	 */
	public static native long getCreationTimeOfProcess0(int pid);

}
