package com.sap.jvm.inspector;

import com.sap.jdk.ext.filesocket.FileSocketAddress;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class gives some information about the conditions in the current JVM.
 *
 */
public class InspectorInfo extends WithInspectorNativeLib 
{
	/**
	 * Extending WithInspectorNativeLib loads the native library during class initialization,
	 * before any native method here runs. The OS check is evaluated once.
	 */
	private static final boolean onWindows = System.getProperty("os.name").startsWith("Windows");
	
	/**
	 * Returns the process id of the current process.
	 * 
	 * @return the process id of the current process.
	 */
	public static native int getOwnProcessId();
	
	/**
	 * Returns the number of available processors.
	 */
	public static native int getCpuCount();
	
	/**
	 * Returns the time at which the process with the given pid was created.
	 * The return value is the difference in nanoseconds between the system's
	 * monotonic clock at startup of this process and at creation-time of the given process.
	 * 
	 * Hence the return value can be 0 for the currently running process.
	 * Further it can be negative if the process is started before the startup of this process.
	 * If the process with the given id does not exist anymore or if the query for it fails
	 * we return -1.
	 * -1 can also be returned at the first call on Windows! 
	 * 
	 * This method is only implemented on Linux,
	 * on Windows it will always return -1.
	 */
	public static native long getCreationTimeOfProcess(int pid);

	/**
	 * Checks if the process with the given pid still exists in the kernel.
	 * This is not necessarily the JVM which was responsible for creating
	 * the file socket at a corresponding location!
	 * 
	 * This method works only on linux.
	 * 
	 * @return 2 if there is a process with the given pid
	 * 		   which is a zombie,
	 * 		   1 if there is a process with the given pid and
	 * 		   0 if there is no process with the given pid and
	 * 		   -1 if the information could not be retrieved.
	 */
	public static native int isProcessAlive(int pid);
	
	/**
	 * Checks if the fileSocket corresponds to a socket server 
	 * and if its socket file exists in the currently mounted namespace in case it is on Linux.
	 * 
	 * This method only returns positive values for file sockets
	 * coming from Windows if run on Windows,
	 * because there we do not have the possibility
	 * to switch between namespaces but only the one 
	 * we are currently in.
	 * 
	 * Caution: On certain filesystems
	 * you might get positive return codes also for sockets
	 * which are gone already,
	 * because this method usually does caching
	 * for better performance.
	 *
	 * @param socket the string identifiying the socket using Java naming conventions
	 * @return 0 if the file does not exist,
	 * 		   1 if the file exists, but does not correspond to a socket,
	 * 		   2 if it corresponds to a socket, but we cannot attach to this socket (permission denied or elevator missing)
	 * 		   3 if we can connect to it and check successfully
	 * 		   4 if the comparison by UIDs on Linux failed
	 * 		   5 if the comparison by version on Linux failed
	 * 		   -1 if some other error hindered us to find out.
	 * 
	 * We try to keep the old behavior, it is not allowed to change the constant values.
	 */
	public static native short isFileSocketServerAttachable(String fileSocket);
	
	/**
	 * Checks whether this JVM stores enough information in it elevator to 
	 * elevate the privileges of the inspector connecting to it.
	 * 
	 * This method only works on Linux with elfescalator;
	 * any other environment will return false.
	 * 
	 * @return true if we could elevate in a connecting inspector 
	 * 			but false if it cannot.
	 */
	public static native boolean couldElevate();
	
	/**
	 * Retrieve a server identifier to attach to an inspector.
	 * 
	 * On Windows, the identifier is
	 * FSA_BASE_LOCATION + File.separator + PROFILING_SERVER_PREFIX + pid.
	 * 
	 * Otherwise the file socket base location is searched for regular profiling server
	 * files belonging to the given pid; if more than one is found, the newest one is taken.
	 * 
	 * If an inspector connects to the file, it is responsible for checking the version,
	 * features and elevation capabilities.
	 * 
	 * @param pid the pid of the server you are trying to connect to.
	 * @return the identifier corresponding to the server or null to indicate that the computation was not successfull.
	 */
	public static String getProfilingServerIdentifier(int pid)
	{
		// on Windows the identifier can be built directly
		if(onWindows)
			return FileSocketAddress.FSA_BASE_LOCATION + File.separator + PROFILING_SERVER_PREFIX + pid;
		
		// Search for sockets in the file system which match the pid and look at them (taking the newest if more than one is found)
		Path found_path = null;
		// the constant from the filesocket package
		try(DirectoryStream<Path> entries = Files.newDirectoryStream(Paths.get(FileSocketAddress.FSA_BASE_LOCATION), "sap_jvm_profiling_server*"))
		{
			// the format corresponds to the one used by isFileSocketServerAttachable
			Pattern p = Pattern.compile(PROFILING_SERVER_PREFIX + "(\\d+)_(\\d+)");
			
			// The glob preselects by prefix only. The regex below then enforces the full name
			// format.
			for(Path file: entries)
			{
				// check that the file name has the expected format
				Matcher m = p.matcher(file.getFileName().toString());
           		// For example, "sap_jvm_profiling_server_7_1234" matches with pid 1234. Names
           		// lacking both numeric groups are skipped.
           		if(!m.matches())
           		    continue;
           			
           		// PID is the second match
           		long file_pid = Long.parseLong(m.group(2));
           			
           		// Symbolic links and directories are excluded even when their names match.
           		if(file_pid == pid &&
           			!Files.isSymbolicLink(file) && !Files.isDirectory(file)
               	)
           		{
           			// The first match is kept. Later matches replace it only when strictly newer,
           			// so ties keep the earlier one.
           			if (found_path==null)
           				found_path = file;
           			else
           			{
           				try{
           					if (Files.getLastModifiedTime(file).compareTo(Files.getLastModifiedTime(found_path)) > 0)
           						found_path = file;
           				}
           				catch(IOException e)
           				{
           					// An effectively final copy is needed for the lambda, since found_path
           					// is reassigned.
           					Path file2 = found_path;
           					// If timestamps cannot be compared, the current choice is kept and the
           					// search continues.
           					Trace.error(e, () -> "Could not compare timestamps of " + file + " and " + file2);
           				}              				
           			}
           		}
           	}
		} catch(IOException e)
		{
			// The error is logged. A path found before the failure is still returned.
			Trace.error(e, () -> "Caught IOException traversing /tmp, looking for SAP JVM profiling server files for pid " + pid);
		}
		
		// may be null
		return found_path == null ? null : found_path.toString();
	}
	
	/**
	 * File name prefix of profiling server sockets.
	 */
	private static final String PROFILING_SERVER_PREFIX = "sap_jvm_profiling_server_";

}
