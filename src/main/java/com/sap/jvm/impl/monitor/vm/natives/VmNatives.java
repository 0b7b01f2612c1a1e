package com.sap.jvm.impl.monitor.vm.natives;

import com.sap.jdk.ext.util.Console;
import com.sap.jdk.ext.util.Syslog;
import com.sap.jvm.impl.extensions.vm.CurrentVmImpl;
import com.sap.jvm.util.ProcessManagement;

/**
 * Native methods for the monitor.vm package.
 */
@Deprecated
public final class VmNatives {
	/**
	 * Logs a message in the OS log. In addition to the text to be logged, this
	 * method expects two boolean parameters which describe what type of message should be logged.
	 * @param isError  if true, the message will be logged as error message
	 * @param isWarning  if true, the message will be logged as warning message
	 * @param componentName  the name of the logging component
	 * @param messageTest  the message text to be logged
	 */
	@Deprecated
	public static void logInSyslog(boolean isError, boolean isWarning, String componentName, String messageTest) {
		// Error wins over warning when both flags are set; with both false the message is logged
		// as Info.
		Syslog.log(
				isError   ? Syslog.Severity.Error :
				isWarning ? Syslog.Severity.Warning :
				            Syslog.Severity.Info,
				componentName,
				messageTest);
	}

	/**
	 * Returns the process ID of the JVM process.
	 * @return the process ID.
	 */
	@Deprecated
	public static int getPid() {
		// The int return type keeps only the low 32 bits of the long PID.
		return (int) CurrentVmImpl.get().getPid();
	}

	/**
	 * Collects all processes referencing the given file.
	 * 
	 * The size of the specified arrays pids and names must be the same.
	 * It specifies the max number of processes to collect. If there are
	 * more processes, they will be ignored.
	 * 
	 * @param filename  name of the file
	 * @param names  array of strings where the names of the processes referencing the file will be stored
	 * @param pids  array of integers where the PIDs of the processes referencing the file will be stored 
	 * 
	 * @return the actual number of valid entries in the arrays.
	 */
	@Deprecated
	public static int getProcessesReferencingFile(String filename, String[] names, int[] pids) {
		// The shorter of the two arrays bounds how many entries the return count can cover; the
		// arrays are filled in place.
		return ProcessManagement.getProcessesReferencingFile( filename, names, pids );
	}

	/**
	 * Returns the VM's diagnostic information for a request. The diagnostic buffer lives in the
	 * vendor VM; a standard JDK has none, so this reports "not available" with null.
	 * @param diagRequest optional request data
	 * @return the diagnostic data, or null if not available
	 */
	@Deprecated
	public static byte[] getDiagnosticInfo0(byte[] diagRequest) {
		return null;
	}

	/**
	 * @return the width of the terminal currently used by the console.
	 */
	@Deprecated
	public static int getUnixConsoleWidth() {
		// This method and getConsoleWidth return the same value; nothing here limits it to Unix.
		return Console.get().getWidth();
	}
	/**
	 * @return the width of the terminal currently used by the console.
	 */
	@Deprecated
	public static int getConsoleWidth() {
		return Console.get().getWidth();
	}	
}
