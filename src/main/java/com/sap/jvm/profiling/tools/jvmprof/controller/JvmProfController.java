package com.sap.jvm.profiling.tools.jvmprof.controller;

import com.sap.jvm.monitor.vm.VmInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class represents the controller part of jvmprof.
 */
public final class JvmProfController {

	/**
     * The number of seconds after which the jvmprof_controller shuts down, if no
     * activity is recognized.
     */
    public static final int NO_ACTIVITY_SHUTDOWN = 3600;
    
    /**
     * The name of the timeout system property.
     */
    public static final String TIMEOUT_PROPERTY =
        "com.sap.jvm.tools.profiling.jvmprof.controller.timeout";
    
    /**
     * Whether the debug mode is activated for the controller.
     */
    public static final boolean DEBUG =
        Boolean.getBoolean("com.sap.jvm.tools.profiling.jvmprof.debug");
    
    /**
     * The listening port of the controller.
     */
    public static int port = 1199;
    
    /**
     * The log file becomes <tmpdir>/jvmProfController_<pid>.log, e.g. jvmProfController_4711.log
     * for process 4711.
     */
    private static final String LOG_FILE = "jvmProfController";
    private static PrintStream logWriter;
    private static String logFileName;

    /**
     * Main method.
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
		// Redirected so that stack traces from any part of the controller land in the log file.
		System.setOut(getLogWriter());
		System.setErr(getLogWriter());
		
		try {
			// With no arguments the port stays 1199; otherwise exactly "-port <number>" is
			// accepted.
			if (args.length > 0) {
				if (args.length != 2) {
					throw new IllegalArgumentException("Wrong number of arguments: " + 
							args.length);
				}
				
				String portKey = args[0];
				if (!"-port".equals(portKey)) {
					throw new IllegalArgumentException("Wrong argument key: " +
							portKey);
				}
				port = Integer.parseInt(args[1]);
			}
		} catch (Exception ex) {
		    ex.printStackTrace(getLogWriter());
		    // logWriter is set here, because getLogWriter was already called above.
		    logWriter.flush();
		    logWriter.close();
			return;
		}
		
		ControllerConnectionHandler connectionHandler = 
		    new ControllerConnectionHandler();
		connectionHandler.startListening();
		
		if (logWriter != null) {
	        logWriter.flush();
	        logWriter.close();
	        File f = new File(logFileName);
	        // An empty log is deleted, so only runs that logged something leave a file.
	        if (f.length() == 0) {
	            f.delete();
	        }
	    }
	}

    /**
     * Returns the log file writer.
     * @return The log file writer.
     */
    public static synchronized PrintStream getLogWriter() {
        if (logWriter != null) {
            return logWriter;
        }
        // The PID of this controller process keeps logs from concurrent controllers apart.
        int pid = VmInfo.getStateInfo().getPid();
        try {
            logFileName =
                System.getProperty("java.io.tmpdir") + File.separator + 
                JvmProfController.LOG_FILE + "_" + pid + ".log";
            logWriter = new PrintStream(
                new BufferedOutputStream(new FileOutputStream(logFileName)));
        } catch (IOException ex) {
            // Exit code 2 when the log file cannot be opened, since there is nowhere to report the
            // error.
            System.exit(2);
        }
        return logWriter;
    }
}
