package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.inspector.InspectorInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Entry point for jvmprof.
 * 
 * This Class parses and validates the specified command line arguments. Afterwards 
 * it starts the interactive or non-interactive console.
 */
public final class JvmProf {
	
	/**
	 * The system property that enables debug mode.
	 */
	public static final String DEBUG_PROPERTY = "com.sap.jvm.tools.profiling.jvmprof.debug";
	
	/**
	 * True in case jvmprof enters debug mode, false otherwise.
	 */
	public static final boolean DEBUG = Boolean.getBoolean(DEBUG_PROPERTY);
	
	
	/**********************************************************************************************/
	
	/**
	 * The filename prefix of the jvmprof log file. 
	 */
	private static final String LOG_FILE = "jvmProf";

	/**
	 * The output stream of the log file.
	 */
	private static PrintStream logWriter;
	
	/**
	 * The filename of the log file.
	 */
	private static String logFileName;
	
	/**********************************************************************************************/
	
	/**
	 * Returns the writer of the debug log -- useful for debugging purposes only.
	 */
	public static synchronized PrintStream getLogWriter() {

		// The file is created lazily on first use and reused afterwards; synchronized so
		// concurrent first calls open only one file.
		if(logWriter != null) {		
			return logWriter;
		}
		
		//the log file name contains the own process id
		int pid = InspectorInfo.getOwnProcessId();
		
		try {
			
			// For example, own process id 4711 gives "<java.io.tmpdir>/jvmProf_4711.log", so
			// parallel jvmprof processes write to separate files.
			logFileName = System.getProperty("java.io.tmpdir") + File.separator + LOG_FILE + "_" + pid + ".log";
			
			logWriter   = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFileName)));
		}
		catch(IOException ex) {
			// FileOutputStream reports a file that cannot be created as FileNotFoundException, an
			// IOException, which ends the process with status 2.
			System.exit(2);
		}

		return logWriter;
	}
	
	/**********************************************************************************************/
	
	/**
	 * Prints the command line syntax.
	 */
	public static void printUsage() {
		System.out.println("usage: jvmprof [-help]");
		System.out.println("usage: jvmprof -pid <pid>");
		System.out.println("usage: jvmprof -sysnr <sysnr> -vmid <vmid>");
		System.out.println("usage: jvmprof -pid <pid> -cmd <command file name> -dest <destination file>");
		System.out.println("usage: jvmprof -sysnr <sysnr> -vmid <vmid> -cmd <command file name> -dest <destination file>");
	}
	
	/**********************************************************************************************/
	
    /**
     * This is the entry point of this program, so the Java VM starts the execution here.
     * 
     * @param args The array of command line arguments.
     */
	public static void main(String[] args) {
				
		//command line arguments
		CommandLineArguments arguments = null;
		
		//process command line input
		try {
			// A parse error skips everything below; help and mode selection need a fully parsed
			// argument set.
			arguments = new CommandLineArguments(args);
			String error = CommandLineVerifier.verify(arguments);
			if (error != null) {
				throw new IllegalCommandLineArgumentsException(error);
			}
		}
		catch(IllegalCommandLineArgumentsException ex) {
			
			//print errors
			System.out.println(ex.getMessage());
			printUsage();
			
			//the input was not correct 
			System.exit(0);
		}
		
		//print the command line usage page
		if(arguments != null && arguments.showHelp()) {
			// Help is checked only after parsing, so -help combined with an invalid argument
			// prints the error instead.
			printUsage();
			System.exit(0);
		}
		
		//print a warning in case the process is not elevated -> this might reduce the number of visible VMs
		if(InspectorInfo.couldElevate()) {
			// couldElevate() returning true triggers the warning that jvmprof is not running as
			// administrator.
			System.err.println("WARNING: jvmprof is not run as administrator. This might limit the number of visible JVMs.");
		}
		
		//enter non- or interactive mode
		if(CommandLineVerifier.isNonInteractive(arguments))	{
			// Only -cmd selects non-interactive mode, matching
			// CommandLineVerifier.isNonInteractive.
			new JvmProfConsole().startNonInteractive(arguments);
		} 
		else {
			new JvmProfConsole().startInteractive(arguments);
		}
		
		//flush the log writer (if used) and close it
		if (logWriter != null) {

			// Runs only if getLogWriter() was called during the session; logFileName is always set
			// whenever logWriter is non-null.
			logWriter.flush();
			logWriter.close();
			
			File file = new File(logFileName);
			
			// A log that stayed empty is removed, so runs that did not log leave no file behind.
			if(file.length() == 0)
				file.delete();
		}
	}	
	
	/**********************************************************************************************/
}
